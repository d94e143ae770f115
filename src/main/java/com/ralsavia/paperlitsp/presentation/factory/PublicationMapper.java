package com.ralsavia.paperlitsp.presentation.factory;

import com.ralsavia.paperlitcore.domain.PublicationInfo;
import com.ralsavia.paperlitcore.domain.PublicationList;
import com.ralsavia.paperlitsp.model.PublicationModel;
import com.ralsavia.paperlitsp.model.PublicationModelList;

public class PublicationMapper {

    public PublicationModelList toPublicationModels(PublicationList publications) {
        PublicationModelList models = new PublicationModelList();
        for (int i = 0; i < publications.size(); i++) {
            PublicationInfo info = publications.getItem(i);
            // The third argument is always null, so no mapped model carries that value.
            models.add(new PublicationModel(info.getPublicationId(), info.getPublicationName(), null));
        }
        return models;
    }
}
