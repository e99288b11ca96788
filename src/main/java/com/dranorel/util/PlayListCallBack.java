/*
 * Callback interface that hands a playlist JSON object to its receiver.
 */
package com.dranorel.util;

import org.json.JSONObject;

public interface PlayListCallBack {

 void  handelPlayList(JSONObject object);
}
