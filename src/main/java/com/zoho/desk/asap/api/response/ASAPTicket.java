package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * A ticket handed to the ticket form to edit; the form reads nothing from it yet.
 */
public class ASAPTicket {

}
