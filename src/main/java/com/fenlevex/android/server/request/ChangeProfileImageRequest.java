/*
 * Uploads the profile image bytes as a multipart form in an authenticated call; nothing is
 * returned. The form carries "name" and "filename" entries plus a file part under the key "file"
 * named image.jpg.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class ChangeProfileImageRequest
    extends AbstractRequest<ResponseDTO, Void>
{

    private final byte[] profileImage;
    private final static String IMAGE_NAME = "image.jpg";

    public ChangeProfileImageRequest(byte[] profileImage) {
        super(true);
        this.profileImage = profileImage;
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
        MultiValueMap<String, Object> map = new LinkedMultiValueMap<String, Object>();
        map.add("name", "file");
        map.add("filename", IMAGE_NAME);
        // The anonymous subclass supplies a filename because a plain ByteArrayResource returns
        // none. Multipart writers use that filename to send the part as a file upload rather than
        // as an ordinary field.
        ByteArrayResource byteArrayResource = new ByteArrayResource(profileImage) {


            @Override
            public String getFilename() {
                return IMAGE_NAME;
            }

        }
        ;
        map.add("file", byteArrayResource);
        return client.changeProfileImage(map);
    }

    @Override
    protected Void convert(ResponseDTO response) {
        return null;
    }

}
