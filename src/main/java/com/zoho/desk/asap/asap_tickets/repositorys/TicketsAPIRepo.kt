/*
 * Keeps in-memory caches in front of the portal's ticket, department, product, layout and contact
 * calls, and a local database for tickets, threads and departments. Most fetch methods follow one
 * pattern: answer from the map when it already holds the key, otherwise build query parameters and
 * call the API with a callback object. That callback fills the map and then calls the caller's
 * lambda, so results arrive either at once or later. Some failures come back as an empty list or
 * null instead of an error, and Gson JSON round trips turn API objects into database entities.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalAPI
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.ZDPortalContactsAPI
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.Layouts
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketResolution
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity
import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.api.response.Department
import com.zoho.desk.asap.api.response.DepartmentsList
import com.zoho.desk.asap.api.response.Layout
import com.zoho.desk.asap.api.response.LayoutRule
import com.zoho.desk.asap.api.response.LayoutRulesList
import com.zoho.desk.asap.api.response.Product
import com.zoho.desk.asap.api.response.ProductsList
import com.zoho.desk.asap.api.response.TemplatesList
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketFieldsList
import com.zoho.desk.asap.api.response.TicketForm
import com.zoho.desk.asap.api.response.TicketSection
import com.zoho.desk.asap.api.response.TicketTemplate
import com.zoho.desk.asap.api.response.TicketThread
import com.zoho.desk.asap.api.response.ValidationRule
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.asap_tickets.entities.DepartmentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity
import com.zoho.desk.asap.asap_tickets.localdata.DeskTicketsDatabase
import com.zoho.desk.asap.asap_tickets.utils.TicketFieldConstants

class TicketsAPIRepo(private val context: Context) {

    /**
     * Nullable: every read goes through ?., so a missing instance means no preferred-department
     * filter and no org-specific translation.
     */
    private val prefUtil = ZohoDeskPrefUtil.getInstance(context)
    /**
     * Public so the callback classes can sync and read tickets through the same database instance.
     */
    val ticketsDatabase = DeskTicketsDatabase.getInstance(context)
    /**
     * Filled by fetchDepartments and then served as is; this class appends to it and never clears
     * it.
     */
    var departments = arrayListOf<DepartmentEntity>()
    /**
     * Layouts by department id; only non-empty downloads are put here.
     */
    private val layouts = hashMapOf<String,ArrayList<Layout>>()
    /**
     * Templates by department id, then layout id; only page 1 results are kept.
     */
    val templates = hashMapOf<String,HashMap<String, ArrayList<TicketTemplate>>>()
    /**
     * Layout rules by department id, then layout id.
     */
    private val layoutRules = hashMapOf<String,HashMap<String, ArrayList<LayoutRule>>>()
    val validationRules = hashMapOf<String,HashMap<String, ArrayList<ValidationRule>>>()
    /**
     * Sections keyed by layout id alone; the department id is only sent to the server.
     */
    private val sections = hashMapOf<String, ArrayList<TicketSection>>()
    /**
     * Shared with the callback classes, which convert API responses into entities by serializing
     * them to JSON and parsing them back.
     */
    val gson = Gson()
    /**
     * Ticket fields by department id, then layout id.
     */
    private val ticketFields:HashMap<String,HashMap<String, ArrayList<TicketField>>> = hashMapOf()

    /**
     * Exposed as a plain field for Java callers.
     */
    @JvmField
    val accounts = arrayListOf<ASAPAccount>()
    /**
     * Unsearched product lists by department id, set from page 1; later unsearched pages are
     * appended to the same list.
     */
    val products = hashMapOf<String,ArrayList<Product>>()

    fun fetchAccounts(
        from:Int,
        searchStr : String?,
        onLoaded: (ArrayList<ASAPAccount>, String?) -> Unit
    ) {

        // The cached list answers only page 1 with no search text, and blank text counts as none,
        // so "  " with cached accounts also gets the cached list.
        if(from == 1 && accounts.isNotEmpty() && (searchStr == null || searchStr.isBlank()))
            onLoaded(accounts,searchStr)
        else {
            // Fifty accounts per request, starting at `from` as given.
            val limit = 50
            val queryParams = HashMap<String, String>()
            queryParams["from"] = from.toString()
            queryParams["limit"] = limit.toString()
            // TextUtils.isEmpty is true for null, so the !! below never sees a null.
            if (!TextUtils.isEmpty(searchStr)){
                queryParams["startsWith"] = searchStr!!
            }
            ZDPortalAPI.getAccounts(AccountsDownloadCallback(from,searchStr,this@TicketsAPIRepo, onLoaded), queryParams)
        }
    }

    fun fetchDepartments(
        onSuccess: (ArrayList<DepartmentEntity>) -> Unit,
        onFail: (ZDPortalException) -> Unit
    ) {
        // Any cached department list short-circuits, so the preferred-department filter below
        // applies only on a download.
        if (departments.isNotEmpty()) {
            onSuccess(departments)
        }else {
            ZDPortalAPI.getDepartments(object : ZDPortalCallback.DepartmensCallback {
                override fun onDepartmentsDownloaded(response: DepartmentsList) {
                    val departmentsList = ArrayList<Department>()
                    response.data.let {
                        // With a preferred department id set, only the first department whose id
                        // matches it is kept; with none set, all are kept. Example: preferred "5"
                        // and ids 3, 5, 7 keep just 5.
                        if (!TextUtils.isEmpty(prefUtil?.departmentId)) {
                            for (item in it) {
                                if (prefUtil?.departmentId == item.id.toString()) {
                                    departmentsList.add(item)
                                    break
                                }
                            }
                        } else {
                            departmentsList.addAll(it)
                        }
                    }
                    // Gson round trip from API Department objects to DepartmentEntity rows.
                    val departmentsEntity = gson.fromJson<ArrayList<DepartmentEntity>>(gson.toJson(departmentsList), object : TypeToken<ArrayList<DepartmentEntity?>>(){}.type)
                    // The database is synced before the in-memory list and the caller get the
                    // entities.
                    ticketsDatabase.departmentDAO().departmentsSync(departmentsEntity)
                    this@TicketsAPIRepo.departments.addAll(departmentsEntity)
                    onSuccess(departmentsEntity)
                }

                override fun onException(exception: ZDPortalException) {
                    // A failed download removes the stored departments after the caller has been
                    // told.
                    onFail(exception)
                    ticketsDatabase.departmentDAO().deleteDepartments()
                }
            },null)
        }
    }

    fun fetchTemplates(
        departmentId: String,
        layoutId: String,
        page:Int,
        onSuccess : (ArrayList<TicketTemplate>) -> Unit
    ){
        // Only page 1 is served from the cache; any other page always asks the server.
        if (page == 1 && templates[departmentId]?.get(layoutId) != null){
            onSuccess(templates[departmentId]?.get(layoutId)!!)
        }else {
            val queryParams = HashMap<String, String>()
            val limit = 50
            queryParams["from"] = page.toString()
            queryParams["limit"] = limit.toString()
            queryParams["departmentId"] = departmentId
            queryParams["layoutId"] = layoutId

            ZDPortalTicketsAPI.getTemplatesList(object : ZDPortalCallback.TemplatesCallback {
                override fun onTemplatesListDownloaded(templatesList: TemplatesList) {
                    // An exception here, including one thrown by onSuccess itself, leads to
                    // onSuccess with an empty list.
                    try {
                        if (page == 1) {
                            // Keeps the other layouts already cached for the department and adds
                            // or replaces this layout's templates.
                            templates[departmentId] =
                                ((templates[departmentId]
                                    ?: hashMapOf()).apply {
                                    put(layoutId, templatesList.data)
                                })
                        }
                        onSuccess(templatesList.data)
                    }catch (ex:Exception){
                        onSuccess(arrayListOf())
                    }
                }

                // Failures are reported as an empty template list, so callers cannot tell them
                // from having no templates; nothing is cached, so the next call retries.
                override fun onException(exception: ZDPortalException) {
                    onSuccess(arrayListOf())
                }
            }, queryParams)
        }
    }

    fun fetchProducts(
        departmentId: String,
        searchStr : String?,
        page:Int,
        onSuccess: (ArrayList<Product>,String?) -> Unit,
        onError: (ZDPortalException) -> Unit
    ){
        // The cache is used only for page 1 without search text and only when the stored list is
        // non-empty.
        if (page == 1 && (searchStr == null || searchStr.isBlank()) && products.containsKey(departmentId) && products[departmentId]?.isNotEmpty() == true)
            onSuccess(products[departmentId]!!,searchStr)
        else {

            val queryParams = HashMap<String, String>()
            val limit = 50
            queryParams["from"] = page.toString()
            queryParams["limit"] = limit.toString()
            queryParams["departmentId"] = departmentId

            val productsCallback = object : ZDPortalCallback.ProductsCallback {
                override fun onProductsDownloaded(productsList: ProductsList) {
                    (if (TextUtils.isEmpty(searchStr)) products[departmentId] ?: arrayListOf<Product>() else arrayListOf<Product>()).apply {
                        if (page == 1) clear()
                        addAll(productsList.data)
                        if (page == 1 && TextUtils.isEmpty(searchStr))
                            // Page 1 replaces the cache entry with the downloaded list itself
                            // rather than the list built above.
                            products[departmentId] = productsList.data
                        // The caller gets a copy of just this page, never the accumulated cache
                        // list.
                        onSuccess(ArrayList(productsList.data), searchStr)
                    }
                }

                override fun onException(exception: ZDPortalException) {
                    onError(exception)
                }
            }
            // Empty search text lists products; any other text goes to the search call with
            // searchStr added to the parameters.
            if (TextUtils.isEmpty(searchStr)) ZDPortalAPI.getProductsList(productsCallback, queryParams)
            else {
                queryParams["searchStr"] = searchStr!!
                ZDPortalAPI.searchProducts(productsCallback, queryParams)
            }
        }
    }

    fun fetchLayoutRules(
        departmentId: String,
        layoutId: String,
        onSuccess: (ArrayList<LayoutRule>?) -> Unit
    ){
        // A cached entry for the layout is used; a failed download caches nothing, so it is
        // retried on the next call.
        if(layoutRules[departmentId]?.get(layoutId) != null){
            val layoutIdRules = layoutRules[departmentId]
            onSuccess(layoutIdRules!![layoutId])
        }else {
            val queryParams = HashMap<String, String>()
            queryParams["departmentId"] = departmentId
            queryParams["layoutId"] = layoutId

            ZDPortalTicketsAPI.getLayoutRules(object : ZDPortalCallback.LayoutRulesCallback {
                override fun onLayoutRulesDownloaded(layoutRulesList: LayoutRulesList) {
                    val layoutIdRules = hashMapOf<String, ArrayList<LayoutRule>>()
                    val translateSections = TicketFieldConstants.translations
                    // Org-specific: replace shown section names with their mapped labels
                    if (prefUtil?.orgId == 60006847101L) {
                        for(rule in layoutRulesList.data) {
                            rule.fieldConditions.let {
                                for (c in it) {
                                    // Iterates over a copy because the loop removes and adds
                                    // entries in showSections. Each translated name is removed and
                                    // then appended, so it ends up at the end of the list.
                                    for(sec in ArrayList(c.actions.showSections)) {
                                        if(translateSections[sec]?.isNotEmpty() == true) {
                                            c.actions.showSections.remove(sec)
                                            c.actions.showSections.add(translateSections[sec])
                                        }
                                    }
                                }
                            }
                        }
                    }
                    layoutIdRules[layoutId] = layoutRulesList.data
                    this@TicketsAPIRepo.layoutRules[departmentId] = layoutIdRules
                    onSuccess(layoutRulesList.data)
                }

                override fun onException(exception: ZDPortalException) {
                    // Failure is reported as null rules rather than as an error.
                    onSuccess(null)
                }
            }, queryParams)
        }
    }

    fun fetchTicketThread(
        ticketId: String,
        threadId: String,
        onSuccess: (TicketThreadEntity) -> Unit,
        onFail: (ZDPortalException) -> Unit
    ) {
        // A stored thread is used only when it has content; one without content is fetched again.
        val threadEntity = ticketsDatabase.ticketThreadDAO().getTicketThread(threadId)
        if (threadEntity != null && !TextUtils.isEmpty(threadEntity.content)) {
            onSuccess(threadEntity)
        } else {
            ZDPortalTicketsAPI.getThreadDetails(object : ZDPortalCallback.ThreadDetailsCallback{
                override fun onThreadDetailsCallback(ticketThread: TicketThread) {
                    // The thread is inserted and then read back, so the caller gets the stored
                    // entity form rather than the API object.
                    ticketsDatabase.insertTicketThread(ticketThread)
                    val ticketThreadEntity = ticketsDatabase.ticketThreadDAO()
                        .getTicketThread(threadId)
                    onSuccess(ticketThreadEntity)
                }
                override fun onException(exception: ZDPortalException) {
                    onFail(exception)
                }
            },ticketId,threadId,null)
        }
    }

    fun fetchTicketFields(
        deptId: String,
        layoutId: String,
        onSuccess: (ArrayList<TicketField>) -> Unit,
        onFail: (ZDPortalException) -> Unit
    ){
       // Served from the cache per department and layout; a failure caches nothing.
       if (ticketFields[deptId]?.get(layoutId) != null){
            onSuccess(ticketFields[deptId]?.get(layoutId)!!)
        }else {
            val queryParams = HashMap<String, String>()
            queryParams["departmentId"] = deptId
            queryParams["layoutId"] = layoutId
            ZDPortalTicketsAPI.getTicketFields(object :
                ZDPortalCallback.TicketFieldsCallback {
                override fun onTicketFieldsDownloaded(ticketFieldsList: TicketFieldsList) {
                    // Adds to the department's existing layout map instead of replacing it.
                    val ticketFieldsMap = ticketFields[deptId] ?: hashMapOf()
                    ticketFieldsMap[layoutId] = ticketFieldsList.data
                    ticketFields[deptId] = ticketFieldsMap
                    onSuccess(ticketFieldsList.data)
                }

                override fun onException(exception: ZDPortalException) {
                    onFail(exception)
                }
            }, queryParams, "apiName")
        }
    }

    fun fetchTicketSections(
        departmentId: String,
        layoutId: String,
        onSuccess: (ArrayList<TicketSection>) -> Unit,
        onFail: (ZDPortalException) -> Unit
    ) {
        if (sections[layoutId] != null) {
            onSuccess(sections[layoutId]!!)
        } else {
            val queryParams = HashMap<String, String>()
            queryParams["departmentId"] = departmentId
            queryParams["layoutId"] = layoutId
            ZDPortalTicketsAPI.getTicketForm(object :
                ZDPortalCallback.TicketFormCallback {
                override fun onTicketFormDownloaded(ticketForm: TicketForm) {
                    // A response without a form is reported as a 104 "No data" failure and is not
                    // cached.
                    ticketForm.form?.let {
                        val translateSections= TicketFieldConstants.translations
                        // Org-specific: translate section and field labels and hide the priority field
                        if (prefUtil?.orgId == 60006847101L) {
                            // The downloaded section and field objects are changed in place before
                            // caching, so cached sections already carry the new labels.
                            for(section in it.sections) {
                                if(section.sectionName != null) {
                                    if( translateSections[section.sectionName]?.isNotEmpty() == true) {
                                        section.sectionName = translateSections[section.sectionName]!!
                                    }
                                }
                                // The priority field is remembered during the loop and removed
                                // afterwards, so section.fields is not changed while it is being
                                // iterated. If several fields had that apiName, only the last
                                // would be removed.
                                var remField: TicketField? = null
                                for(field in section.fields) {
                                    if(field.displayLabel != null) {
                                        if( translateSections[field.displayLabel]?.isNotEmpty() == true) {
                                            field.displayLabel = translateSections[field.displayLabel]!!
                                        }
                                    }
                                    if(field.apiName == "priority") {
                                        remField = field
                                    }
                                }
                                remField?.let { section.fields.remove(remField) }
                            }
                        }

                        sections[layoutId] = it.sections
                        onSuccess(it.sections)
                    } ?: onFail(ZDPortalException(104, "No data"))
                }

                override fun onException(exception: ZDPortalException) {
                    onFail(exception)
                }
            }, queryParams, "multiLayout,providePHIDetails,showIsNested")
        }
    }

    /** The layouts of a department, from the server the first time. */
    fun getLayouts(
        departmentId: String,
        success: (ArrayList<Layout>) -> Unit,
        failure: (ZDPortalException) -> Unit
    ) {
        // A cached list returns before any request is made.
        layouts[departmentId]?.let { return success(it) }
        DeskBaseAPIRepository.getInstance(context).getLayouts(object : ZDPortalCallback.LayoutsCallback {
            override fun onLayoutsDownloaded(response: Layouts) {
                // An empty layout list is treated as a failure and not cached, so the next call
                // asks again.
                if (response.data.isEmpty()) {
                    failure(ZDPortalException(104, "No data"))
                } else {
                    layouts[departmentId] = response.data
                    success(response.data)
                }
            }

            override fun onException(exception: ZDPortalException) {
                failure(exception)
            }
        }, hashMapOf("departmentId" to departmentId))
    }

    /**
     * A page (of 20, from `from`) of the user's tickets of a status ("open", "closed", "onhold"),
     * department (101: all) and account (201: all); the type (1101 own, 1102 the account's, 1103
     * CC'd) tags the stored list. The first page is first given from the store while the server is asked.
     */
    fun getTicketsList(
        onFail: (ZDPortalException) -> Unit,
        onSuccess: (List<TicketEntity>, Boolean, Boolean) -> Unit,
        from: Int,
        status: String,
        ticketType: String,
        deptId: String,
        accId: String?
    ) {
        // For page 1, onSuccess can run twice: first with stored tickets and the last flag true,
        // then from TicketsListCallback with the server result and the flag false.
        if (from == 1) {
            val stored = ticketsDatabase.ticketDAO().checkConditionAndGetTickets(status, ticketType, deptId, accId)
            if (stored.isNotEmpty()) {
                onSuccess(stored, false, true)
            }
        }
        // The limit of 20 is the page size that TicketsListCallback compares against for its
        // has-more flag.
        val params = hashMapOf("from" to from.toString(), "limit" to "20", "status" to status)
        // Example: deptId "101" and accId "201" send only from, limit and status; a null accId
        // also sends no account filter.
        if (deptId != "101") params["departmentId"] = deptId
        if (accId != null && accId != "201") params["accountId"] = accId
        ZDPortalTicketsAPI.getTicketsList(TicketsListCallback(this, from, status, ticketType, deptId, accId, onFail, onSuccess), params)
    }

    /** A page of the user's tickets matching the text, in the sort order chosen (122336 created, 122337 modified time). */
    fun searchTickets(
        onFail: (ZDPortalException) -> Unit,
        onSuccess: (List<TicketEntity>, Boolean, String) -> Unit,
        searchText: String,
        from: Int,
        sortOption: String?
    ) {
        val params = hashMapOf("from" to from.toString(), "limit" to "20", "subject" to searchText)
        // Any other sort option, null included, adds no sortBy and leaves the order to the server.
        when (sortOption) {
            "122336" -> params["sortBy"] = "-createdTime"
            "122337" -> params["sortBy"] = "-modifiedTime"
        }
        ZDPortalTicketsAPI.searchTickets(SearchTicketsCallback(this, onFail, onSuccess, searchText), params)
    }

    fun getTicketDetails(ticketId: String?, onSuccess: (Ticket) -> Unit, onFail: (ZDPortalException) -> Unit) {
        // A null ticket from the details callback calls neither onSuccess nor onFail.
        ZDPortalTicketsAPI.getTicketDetails(TicketDetailsCallbackImpl(this, { it?.let(onSuccess) }, onFail), ticketId, null)
    }

    /** Sets the ticket's status to the closed one; the stored ticket follows. */
    fun closeTicket(ticketId: String?, onSuccess: () -> Unit, onFail: (ZDPortalException?) -> Unit, closedStatus: String?) {
        // The handler gets the ticket id and status as non-null strings, while updateTicket gets
        // the ticket id as passed.
        ZDPortalTicketsAPI.updateTicket(TicketDetailsHandler(this, ticketId.orEmpty(), closedStatus.orEmpty(), onSuccess, onFail),
            ticketId, hashMapOf<String, Any>("status" to closedStatus.orEmpty()), null)
    }

    fun fetchTicketResolution(
        ticketId: String?,
        onSuccess: (TicketResolution) -> Unit,
        onFail: (ZDPortalException) -> Unit,
        params: HashMap<String, String>?
    ) {
        // A plain pass-through: nothing is cached and params go to the API as given.
        ZDPortalTicketsAPI.getTicketResolution(object : ZDPortalCallback.TicketResolutionCallback {
            override fun onResolutionDownloaded(resolution: TicketResolution) {
                onSuccess(resolution)
            }

            override fun onException(exception: ZDPortalException) {
                onFail(exception)
            }
        }, ticketId, params)
    }

    /** The validation rules of a layout; null when they could not be had. */
    fun getRulesForLayout(departmentId: String, layoutId: String, onSuccess: (ArrayList<ValidationRule>?) -> Unit) {
        // A cached rule list answers at once; otherwise ValidationRulesHandler receives the
        // download together with the layout and department ids.
        validationRules[departmentId]?.get(layoutId)?.let { return onSuccess(it) }
        ZDPortalTicketsAPI.getValidationRules(ValidationRulesHandler(this, layoutId, departmentId, onSuccess),
            hashMapOf("departmentId" to departmentId, "layoutId" to layoutId))
    }

    fun createContact(contact: Map<String, Any?>, onSuccess: (ASAPContact) -> Unit, onFail: (ZDPortalException) -> Unit) {
        // The contact map is copied into a HashMap for the API call; nothing is cached.
        ZDPortalContactsAPI.createContact(ContactDownloadCallback(onSuccess, onFail), HashMap(contact), null)
    }
}
