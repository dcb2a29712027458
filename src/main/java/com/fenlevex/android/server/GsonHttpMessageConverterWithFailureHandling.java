package com.fenlevex.android.server;

import com.evdevio.fenlevex.protocol.response.FailedResponseDTO;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.MultiValueMap;

/**
 * Gson converter for the REST client. Besides plain JSON it reads and writes the vendor JSON types
 * (application/*+json) that some logins send. A body that says "success":false is read as a
 * FailedResponseDTO and thrown as a ServerException, as the error handler does for error
 * statuses.
 */
public class GsonHttpMessageConverterWithFailureHandling extends GsonHttpMessageConverter {

    private final Gson gson;

    public GsonHttpMessageConverterWithFailureHandling() {
        this(new Gson());
    }

    private GsonHttpMessageConverterWithFailureHandling(Gson gson) {
        super(gson);
        this.gson = gson;
        setSupportedMediaTypes(Arrays.asList(new MediaType("application", "json", DEFAULT_CHARSET),
                new MediaType("application", "*+json", DEFAULT_CHARSET)));
    }

    /** A form (the picture upload) is left to the FormHttpMessageConverter listed after this one. */
    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return !MultiValueMap.class.isAssignableFrom(clazz) && super.canWrite(clazz, mediaType);
    }

    @Override
    protected Object readInternal(Class<?> clazz, HttpInputMessage inputMessage) throws IOException,
            HttpMessageNotReadableException {
        MediaType contentType = inputMessage.getHeaders().getContentType();
        Charset charset = contentType != null && contentType.getCharSet() != null ? contentType.getCharSet() : DEFAULT_CHARSET;
        InputStreamReader reader = new InputStreamReader(inputMessage.getBody(), charset);
        try {
            JsonElement json = new JsonParser().parse(reader);
            if (json.isJsonObject() && json.getAsJsonObject().get("success") instanceof JsonPrimitive
                    && !json.getAsJsonObject().get("success").getAsBoolean()) {
                HttpStatus status = inputMessage instanceof ClientHttpResponse ? ((ClientHttpResponse) inputMessage).getStatusCode() : null;
                throw new ServerException(gson.fromJson(json, FailedResponseDTO.class), status);
            }
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            throw new HttpMessageNotReadableException("Could not read JSON: " + e.getMessage(), e);
        } finally {
            reader.close();
        }
    }

}
