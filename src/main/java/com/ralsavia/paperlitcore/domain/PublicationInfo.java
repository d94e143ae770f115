/*
 * Read-only view of one publication's JSON object, giving its "publicationName" and
 * "publicationId" string fields.
 */
package com.ralsavia.paperlitcore.domain;

import com.ralsavia.reader.support.JsonDataObject;

public class PublicationInfo extends JsonDataObject<PublicationInfo> {
    
    public String getPublicationName() {
        return getStringValue("publicationName");
    }
    
    public String getPublicationId() {
        return getStringValue("publicationId");
    }

}
