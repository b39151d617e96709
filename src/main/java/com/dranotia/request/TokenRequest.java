/*
 * Builds a GET request for a user's token, with the user name placed in the path and the password
 * added as a query parameter.
 */
package com.dranotia.request;

import java.util.regex.Matcher;

public class TokenRequest extends GetRequest
{
    private static final String TOKEN_PATH = "/users/{user}/token";
    public TokenRequest(String userName, String password)
    {
        // quoteReplacement keeps '$' or '\' in a user name from being read as replacement syntax.
        super(TOKEN_PATH.replaceFirst("\\{user\\}", Matcher.quoteReplacement(userName)));
        addParam("password", password);
    }
}
