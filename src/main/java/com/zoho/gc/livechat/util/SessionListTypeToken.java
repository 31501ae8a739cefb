package com.zoho.gc.livechat.util;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

// Create a custom TypeToken for ArrayList<HashMap<String, Object>>
public final class SessionListTypeToken extends TypeToken<ArrayList<HashMap<String, Object>>> {}
