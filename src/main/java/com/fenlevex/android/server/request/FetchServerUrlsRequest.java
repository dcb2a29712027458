/*
 * Loads the list of server environments from an admin URL given at construction and copies each
 * entry's app, environment, version and URL into a ServerURLsResponse. Unlike its siblings, it
 * calls the client's RestTemplate directly with the full URL instead of a FenlevexClient endpoint
 * method.
 */
package com.fenlevex.android.server.request;

import com.fenlevex.android.domain.model.billing.admin.Environment;
import com.fenlevex.android.domain.model.billing.admin.ServerURLsResponse;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.response.EnvironmentDTO;
import com.fenlevex.android.server.response.ServerURLsResponseDTO;

import org.springframework.http.ResponseEntity;

public class FetchServerUrlsRequest extends AbstractRequest<ServerURLsResponseDTO, ServerURLsResponse> {

    private final String adminUrl;

    public FetchServerUrlsRequest(String adminUrl) {
        super(false);
        this.adminUrl = adminUrl;
    }

    @Override
    protected ResponseEntity<ServerURLsResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        // getForEntity treats adminUrl as the whole request URL and reads the body as
        // ServerURLsResponseDTO.
        return fenlevexClient.getRestTemplate().getForEntity(adminUrl, ServerURLsResponseDTO.class);
    }

    @Override
    protected ServerURLsResponse convert(ServerURLsResponseDTO responseDTO) {
        ServerURLsResponse serverURLsResponse = new ServerURLsResponse();
        // With null envs the loop is skipped and the new response comes back with nothing added;
        // two DTO entries become two Environment entries in the same order.
        if (responseDTO.envs != null) {
            for (EnvironmentDTO environmentDTO : responseDTO.envs) {
                serverURLsResponse.envs.add(new Environment(environmentDTO.getApp(), environmentDTO.getEnv(), environmentDTO.getVersion(), environmentDTO.getUrl()));
            }
        }
        return serverURLsResponse;
    }
}
