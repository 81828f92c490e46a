/*
 * Builds a plain GET with the shared url, tag and headers and no body, so there is no upload
 * progress.
 */
package com.meizu.creator.commons.utils.okhttp.builder;

import com.meizu.creator.commons.utils.okhttp.RequestCall;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    public RequestCall build() {
        return new RequestCall(requestBuilder().get(), null, id);
    }
}
