// Stand-in for the toxsl http library's form parameters (not served by any registry): loopj's own RequestParams.
package com.toxsl.http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
