// Stand-in for the Facebook SDK's HttpMethod: the Graph request's method.
package com.facebook;

public enum HttpMethod {
    GET
}
