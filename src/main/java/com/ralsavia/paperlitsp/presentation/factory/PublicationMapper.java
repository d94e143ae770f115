/*
 * Converts a core PublicationList into the app's own PublicationList, one PublicationModel per
 * entry in the same order. Only the id and name are kept, and null is passed as the third
 * constructor argument.
 */
package com.ralsavia.paperlitsp.presentation.factory;

import com.ralsavia.paperlitcore.domain.PublicationInfo;
import com.ralsavia.paperlitcore.domain.PublicationList;
import com.ralsavia.paperlitsp.model.PublicationModel;

public class PublicationMapper {

    public com.ralsavia.paperlitsp.model.PublicationList toPublicationModels(PublicationList publications) {
        com.ralsavia.paperlitsp.model.PublicationList models = new com.ralsavia.paperlitsp.model.PublicationList();
        for (int i = 0; i < publications.size(); i++) {
            PublicationInfo info = publications.getItem(i);
            models.add(new PublicationModel(info.getPublicationId(), info.getPublicationName(), null));
        }
        return models;
    }
}
