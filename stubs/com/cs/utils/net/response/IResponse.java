// Stand-in for the private net library (com.cs.utils.net): a response body.
package com.cs.utils.net.response;

/**
 * Stand-in for the private net library's response: the body as a byte[].
 */
public interface IResponse {
    Object getResponse();
}
