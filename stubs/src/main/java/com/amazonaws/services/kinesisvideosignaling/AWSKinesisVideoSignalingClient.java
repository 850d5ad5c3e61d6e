// Stands for AWSKinesisVideoSignalingClient of the AWS Android SDK (aws-android-sdk-kinesisvideo-signaling,
// which the registry does not serve): GetIceServerConfig as a SigV4-signed JSON POST to the channel's
// HTTPS endpoint, signed with the SDK core's AWS4Signer.
package com.amazonaws.services.kinesisvideosignaling;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigRequest;
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigResult;
import com.amazonaws.services.kinesisvideosignaling.model.IceServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AWSKinesisVideoSignalingClient extends AmazonWebServiceClient {
    private static final String PATH = "/v1/get-ice-server-config";

    private final AWSCredentials credentials;

    public AWSKinesisVideoSignalingClient(AWSCredentials credentials) {
        super(new ClientConfiguration());
        this.credentials = credentials;
    }

    public GetIceServerConfigResult getIceServerConfig(GetIceServerConfigRequest request) {
        if (endpoint == null) {
            throw new AmazonClientException("No endpoint set");
        }
        try {
            JSONObject body = new JSONObject();
            body.put("ChannelARN", request.getChannelARN());
            if (request.getClientId() != null) body.put("ClientId", request.getClientId());
            body.put("Service", request.getService() != null ? request.getService() : "TURN");
            if (request.getUsername() != null) body.put("Username", request.getUsername());
            byte[] content = body.toString().getBytes(StandardCharsets.UTF_8);

            DefaultRequest<GetIceServerConfigRequest> signed = new DefaultRequest<>(request, "AWSKinesisVideoSignaling");
            signed.setHttpMethod(HttpMethodName.POST);
            signed.setEndpoint(endpoint);
            signed.setResourcePath(PATH);
            signed.addHeader("Content-Type", "application/json");
            signed.addHeader("Content-Length", String.valueOf(content.length));
            signed.setContent(new ByteArrayInputStream(content));

            AWS4Signer signer = new AWS4Signer();
            String service = getServiceName();
            signer.setServiceName(service != null ? service : "kinesisvideo");
            if (getSignerRegionOverride() != null) signer.setRegionName(getSignerRegionOverride());
            signer.sign(signed, credentials);

            // The request is sent once, with no retry, unlike the SDK client, which retries as its
            // ClientConfiguration sets.
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint.toString() + PATH).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : signed.getHeaders().entrySet()) {
                if (!"Content-Length".equalsIgnoreCase(header.getKey())) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.setFixedLengthStreamingMode(content.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(content);
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : readAll(in);
            // An error status gives a plain AmazonClientException with the status and body; the
            // SDK client throws AmazonServiceException, its subclass, carrying the service error
            // code.
            if (code >= 400) {
                throw new AmazonClientException("GetIceServerConfig failed: HTTP " + code + " " + text);
            }
            return parse(new JSONObject(text));
        } catch (IOException | JSONException e) {
            throw new AmazonClientException("GetIceServerConfig failed: " + e.getMessage(), e);
        }
    }

    private static GetIceServerConfigResult parse(JSONObject json) throws JSONException {
        List<IceServer> servers = new ArrayList<>();
        JSONArray list = json.optJSONArray("IceServerList");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            List<String> uris = new ArrayList<>();
            JSONArray uriArray = item.optJSONArray("Uris");
            for (int j = 0; uriArray != null && j < uriArray.length(); j++) {
                uris.add(uriArray.getString(j));
            }
            IceServer server = new IceServer();
            server.setUris(uris);
            server.setUsername(item.optString("Username", null));
            server.setPassword(item.optString("Password", null));
            server.setTtl(item.has("Ttl") ? item.getInt("Ttl") : null);
            servers.add(server);
        }
        GetIceServerConfigResult result = new GetIceServerConfigResult();
        result.setIceServerList(servers);
        return result;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
