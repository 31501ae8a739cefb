/*
 * Static entry points for portal contact operations. Each method checks that the SDK is
 * initialised, takes the shared contacts repository from the ZohoDeskAPIImpl singleton, and wraps
 * its arguments and callback in a request object. It then hands that request to
 * sendAuthenticatedAPI. When checkInit returns false, nothing is sent and the callback is not
 * passed anywhere, so the caller hears nothing back.
 */
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.repositorys.ContactByEmailTask;
import com.zoho.desk.asap.api.repositorys.ContactsAPIRepository;
import com.zoho.desk.asap.api.repositorys.ContactsByIdsRequest;
import com.zoho.desk.asap.api.repositorys.CreateContactRepository;
import com.zoho.desk.asap.api.repositorys.SearchContactsRepository;
import com.zoho.desk.asap.api.util.APIProviderUtil;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.util.HashMap;

public class ZDPortalContactsAPI {
    public static void createContact(ZDPortalCallback.ASAPContactCallback createContactCallback, HashMap<String, Object> createContactParams, HashMap<String, String> headers)
    {
        if (ZohoDeskAPIImpl.checkInit())
        {
            ContactsAPIRepository contactsAPIRepository = ZohoDeskAPIImpl.getInstance().contactsAPIRepository;
            // The parameter map is turned into JSON here, before the request object exists, so the
            // request carries a JSON form of the parameters rather than the map.
            contactsAPIRepository.sendAuthenticatedAPI(new CreateContactRepository(contactsAPIRepository, headers, createContactCallback, APIProviderUtil.convertToJson(createContactParams),createContactCallback));        }
    }

    public static void getContactByEmail(ZDPortalCallback.ASAPContactCallback contactByEmailCallback, String email, HashMap<String, String> headers) {

        if (ZohoDeskAPIImpl.checkInit())
        {
            ContactsAPIRepository contactsAPIRepository = ZohoDeskAPIImpl.getInstance().contactsAPIRepository;
            // The email goes to the request as is, and the repository's authenticated path sends
            // it.
            contactsAPIRepository.sendAuthenticatedAPI(new ContactByEmailTask(contactsAPIRepository, headers, contactByEmailCallback, email,contactByEmailCallback));
        }

    }

    public static void getContactsByIds(ZDPortalCallback.ASAPContactsCallback contactsByIdsCallback, HashMap<String, String> headers) {
        if (ZohoDeskAPIImpl.checkInit())
        {
            ContactsAPIRepository contactsAPIRepository = ZohoDeskAPIImpl.getInstance().contactsAPIRepository;
            // Only headers and the callback travel with this request; nothing else from this
            // method narrows which contacts are fetched.
            contactsAPIRepository.sendAuthenticatedAPI(new ContactsByIdsRequest(contactsAPIRepository, headers, contactsByIdsCallback,contactsByIdsCallback));
        }
    }

    public static void searchByAccount(ZDPortalCallback.ASAPContactsCallback searchContactCallback, HashMap<String, String> headers)
    {
        if (ZohoDeskAPIImpl.checkInit())
        {
            ContactsAPIRepository contactsAPIRepository = ZohoDeskAPIImpl.getInstance().contactsAPIRepository;
            contactsAPIRepository.sendAuthenticatedAPI(new SearchContactsRepository(contactsAPIRepository, headers, searchContactCallback,searchContactCallback));
        }

    }
}
