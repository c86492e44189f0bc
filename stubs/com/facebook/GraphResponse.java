// Stand-in for the Facebook SDK's GraphResponse: handed to a request's callback beside its answer.
package com.facebook;

public class GraphResponse {
}
