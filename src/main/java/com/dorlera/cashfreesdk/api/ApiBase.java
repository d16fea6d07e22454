/*
 * Turns an environment name into the gateway base address: only the exact string "TEST" picks the
 * test host, and any other value picks production.
 */
package com.dorlera.cashfreesdk.api;

public class ApiBase {

    protected String getBaseUrl(String env) {
        String baseUrl = null;
        switch (env) {
            case "TEST":
                baseUrl = "https://test.gateway.example/";
                break;
            default:
                baseUrl = "https://www.gateway.example/";
                break;
        }
        return baseUrl;
    }
}
