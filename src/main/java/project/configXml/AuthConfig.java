/*
 * A broker authorization file as issued for a cloud client: a JSON object with clientType,
 * connectionEndpoint, clientId and clientSecret, read through Gson.
 */
package project.configXml;

import java.io.Reader;

import com.google.gson.Gson;

public class AuthConfig {
    private String clientType;
    private String connectionEndpoint;
    private String clientId;
    private String clientSecret;

    public static AuthConfig parse(Reader reader) {
        return new Gson().fromJson(reader, AuthConfig.class);
    }

    public boolean isBrokerType() {
        return "broker".equalsIgnoreCase(clientType);
    }

    public String getClientType() {
        return clientType;
    }

    public String getConnectionEndpoint() {
        return connectionEndpoint;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
