/*
 * Tests the Gson converter with failure handling. A vendor JSON type is written and read back, and
 * a body whose success is false comes back as a ServerException carrying the failed response. The
 * helper message() wraps a JSON string and a content type in an in-memory HttpInputMessage, and
 * the write test gives its own HttpOutputMessage backed by a byte buffer.
 */
package com.fenlevex.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evdevio.fenlevex.protocol.request.LoginUserWithFacebookRequestDTO;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;

public class GsonHttpMessageConverterWithFailureHandlingTest {

    private final GsonHttpMessageConverterWithFailureHandling converter = new GsonHttpMessageConverterWithFailureHandling();

    @Test
    public void writesAndReadsVendorJson() throws Exception {
        MediaType facebookLogin = MediaType.parseMediaType("application/vnd.planeto.login.facebook+json");
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final HttpHeaders headers = new HttpHeaders();
        // The converter accepts the vendor type because it ends in +json.
        assertTrue(converter.canWrite(LoginUserWithFacebookRequestDTO.class, facebookLogin));
        converter.write(new LoginUserWithFacebookRequestDTO("fb-token"), facebookLogin, new HttpOutputMessage() {
            public OutputStream getBody() {
                return body;
            }

            public HttpHeaders getHeaders() {
                return headers;
            }
        });
        // write puts the media type it was given into the output message's Content-Type header.
        assertEquals(facebookLogin, headers.getContentType());
        // The body is decoded as UTF-8 with plain Gson, which checks the written JSON without
        // using the converter's own read path.
        assertEquals("fb-token", new com.google.gson.Gson().fromJson(body.toString("UTF-8"), LoginUserWithFacebookRequestDTO.class).accessToken);

        MediaType loginResponse = MediaType.parseMediaType(LoginUserResponseDTO.MEDIA);
        assertTrue(converter.canRead(LoginUserResponseDTO.class, loginResponse));
        LoginUserResponseDTO read = (LoginUserResponseDTO) converter.read(LoginUserResponseDTO.class,
                message("{\"success\":true,\"id\":7,\"accessToken\":\"at-7\"}", loginResponse));
        assertEquals(7, read.id);
        assertEquals("at-7", read.accessToken);
    }

    @Test
    public void aBodySayingNoSuccessIsThrownAsItsFailure() throws Exception {
        try {
            // The same DTO class is asked for as in the first test, but success is false, so read
            // throws instead of returning. The error code and message come back through the
            // exception's failed response.
            converter.read(LoginUserResponseDTO.class,
                    message("{\"success\":false,\"errorCode\":100,\"errorMessage\":\"denied\"}", MediaType.APPLICATION_JSON));
            fail();
        } catch (ServerException e) {
            assertEquals(100, e.getFailedResponseDTO().errorCode);
            assertEquals("denied", e.getFailedResponseDTO().errorMessage);
        }
    }

    /**
     * The body stream can be read only once, so each call builds a new message.
     */
    private static HttpInputMessage message(final String json, MediaType type) throws Exception {
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(type);
        final InputStream in = new ByteArrayInputStream(json.getBytes("UTF-8"));
        return new HttpInputMessage() {
            public InputStream getBody() {
                return in;
            }

            public HttpHeaders getHeaders() {
                return headers;
            }
        };
    }

}
