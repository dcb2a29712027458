/*
 * Base for requests whose server call returns nothing to check or convert. Subclasses implement
 * delete, and makeCall runs it and returns null. Because AbstractRequest.execute converts only a
 * non-null entity, such a request always yields null and fails only if delete throws.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ServerException;

import org.springframework.http.ResponseEntity;

public abstract class AbstractDeleteRequest
    extends AbstractRequest<ResponseDTO, Void>
{


    public AbstractDeleteRequest(boolean requireAuthentication) {
        super(requireAuthentication);
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
        delete(client);
        return null;
    }

    @Override
    protected Void convert(ResponseDTO response) {
        return null;
    }

    protected abstract void delete(FenlevexClient client);

    /**
     * A no-op, because makeCall always passes null here and the parent's check would read the body
     * and status of that entity.
     */
    @Override
    void assertResponseOK(ResponseEntity<? extends ResponseDTO> responseEntity)
        throws ServerException
    {
    }
}
