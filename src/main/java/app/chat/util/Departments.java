/*
 * Reads the list stored under "departments" in the map from StringUtils.getChatData() and wraps
 * each entry in an AgentStatus. getDepartments returns all of them, the two lookups find the first
 * entry whose "id" matches ignoring case, and getFilteredDepartments narrows getDepartments by
 * stored trigger ids and configured names. The chat data is read again on each call, so results
 * follow its current state. Exceptions inside the lookups are caught, so callers get an empty list
 * or null instead.
 */
package app.chat.util;

import app.chat.AgentStatus;
import com.zoho.livechat.android.LiveChatRuntime;
import json.JsonUtils;
import chat.sync.UiUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

public final class Departments {
    /**
     * A missing "departments" value or an entry that fails to convert is caught, and the list
     * built up to that point is returned, so a failure partway through yields a partial list.
     */
    public static ArrayList<AgentStatus> getDepartments() {
        ArrayList<AgentStatus> departments = new ArrayList<>();
        try {
            Hashtable chat = StringUtils.getChatData();
            if (chat != null) {
                try {
                    ArrayList depts = (ArrayList) chat.get("departments");
                    int count = depts.size();
                    for (int i = 0; i < count; i++) {
                        Hashtable deptData = (Hashtable) depts.get(i);
                        departments.add(new AgentStatus(deptData));
                    }
                } catch (Exception exception) {
                    boolean debugLogging = SdkState.debugLogging;
                }
            }
        } catch (Exception exception2) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean debugLogging = SdkState.debugLogging;
        }
        return departments;
    }

    /**
     * Returns null for a null id, absent chat data, a missing list or no match; the loop stops at
     * the first entry whose id equals departmentId ignoring case, so "ABC" matches "abc".
     */
    public static AgentStatus getDepartmentById(String departmentId) {
        AgentStatus department = null;
        try {
            Hashtable chat = StringUtils.getChatData();
            if (chat != null && departmentId != null) {
                try {
                    ArrayList depts = (ArrayList) chat.get("departments");
                    if (depts != null) {
                        int count = depts.size();
                        for (int i = 0; i < count; i++) {
                            Hashtable deptData = (Hashtable) depts.get(i);
                            if (departmentId.equalsIgnoreCase(StringUtils.asString(deptData.get("id")))) {
                                department = new AgentStatus(deptData);
                                break;
                            }
                        }
                    }
                } catch (Exception exception) {
                    boolean debugLogging = SdkState.debugLogging;
                }
            }
        } catch (Exception exception2) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean debugLogging = SdkState.debugLogging;
        }
        return department;
    }

    /**
     * There is no explicit null check here: a null departmentId or a missing list throws inside
     * the inner try, which is caught, so the method still returns null.
     */
    public static String getDepartmentName(String departmentId) {
        String name = null;
        try {
            Hashtable chat = StringUtils.getChatData();
            if (chat != null) {
                try {
                    ArrayList depts = (ArrayList) chat.get("departments");
                    int count = depts.size();
                    for (int i = 0; i < count; i++) {
                        Hashtable deptData = (Hashtable) depts.get(i);
                        if (departmentId.equalsIgnoreCase(StringUtils.asString(deptData.get("id")))) {
                            return StringUtils.asString(deptData.get("name"));
                        }
                    }
                } catch (Exception exception) {
                    boolean debugLogging = SdkState.debugLogging;
                }
            }
        } catch (Exception exception2) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean debugLogging = SdkState.debugLogging;
        }
        return name;
    }

    /**
     * Applies two filters in order. With ignoreTriggerFilter and a stored "trigger_depts", only
     * departments whose id is in that JSON list stay. Then, if AppSettings.departmentNames or
     * AppSettings.departmentName is set, departments are kept by name, not id.
     */
    public static ArrayList getFilteredDepartments(boolean ignoreTriggerFilter) {
        ArrayList<AgentStatus> departments = getDepartments();
        // The presence test uses a null default, so an absent key skips this filter entirely.
        if (ignoreTriggerFilter && UiUtils.getPreferences().getString("trigger_depts", null) != null) {
            String string = UiUtils.getPreferences().getString("trigger_depts", "");
            // contains makes this match exact and case-sensitive, unlike the lookups above; if
            // parsing yields null, no department passes and the list becomes empty.
            ArrayList<String> triggerDeptIds = (ArrayList) JsonUtils.parse(string);
            ArrayList<AgentStatus> finalDepartments = new ArrayList<>();
            ArrayList arrayList = departments;
            for (Object element : arrayList) {
                AgentStatus department = (AgentStatus) element;
                if (triggerDeptIds != null && triggerDeptIds.contains(department.id)) {
                    finalDepartments.add(department);
                }
            }
            departments = finalDepartments;
        }
        ArrayList finalDepartments2 = new ArrayList();
        if (LiveChatRuntime.AppSettings.departmentName != null || LiveChatRuntime.AppSettings.departmentNames != null) {
            ArrayList<String> filterDeptIds = LiveChatRuntime.AppSettings.departmentNames;
            // departmentNames takes precedence. departmentName is used as a one-item list only when
            // departmentNames is null.
            if (filterDeptIds == null) {
                filterDeptIds = new ArrayList<>();
                filterDeptIds.add(LiveChatRuntime.AppSettings.departmentName);
            }
            ArrayList arrayList2 = departments;
            for (Object element2 : arrayList2) {
                AgentStatus department2 = (AgentStatus) element2;
                // Entries with a blank id are dropped even when their name matches.
                if (filterDeptIds.contains(department2.name) && department2.id.trim().length() > 0) {
                    finalDepartments2.add(department2);
                }
            }
            // When no name matches, the list from the previous step is kept: names ["Billing"]
            // against Sales and Support returns both, while ["Sales"] leaves only Sales.
            if (!finalDepartments2.isEmpty()) {
                departments = finalDepartments2;
            }
        }
        return departments;
    }
}
