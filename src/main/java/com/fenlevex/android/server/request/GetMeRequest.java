/*
 * Fetches the user's own profile and copies it into the given User through setData; the request
 * itself returns null.
 */
package com.fenlevex.android.server.request;

import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.response.MyUserResponseDTO;

import org.springframework.http.ResponseEntity;

public class GetMeRequest extends AbstractRequest<MyUserResponseDTO, Void> {

    private final User user;

    /**
     * The User is held until convert runs, which writes the fetched data into it.
     */
    public GetMeRequest(User user) {
        super(true);
        this.user = user;
    }

    @Override
    protected ResponseEntity<MyUserResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.getMe();
    }

    @Override
    protected Void convert(MyUserResponseDTO meResponseDTO) {
        user.setData(meResponseDTO);
        return null;
    }
}
