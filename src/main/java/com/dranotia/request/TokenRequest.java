package com.dranotia.request;

public class TokenRequest extends GetRequest
{
    private static final String TOKEN_PATH = "/users/{user}/token";
    public TokenRequest(String userName, String password)
    {
        super(TOKEN_PATH.replaceFirst("\\{user\\}", userName));
        addParam("password", password);
    }
}
