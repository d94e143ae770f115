/*
 * A list of publications with helpers that collect every id in list order and look up a name by
 * id.
 */
package com.ralsavia.paperlitsp.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PublicationList extends ArrayList<PublicationModel> {
    public PublicationList() {}

    public List<String> getIds() {
        List<String> result = new ArrayList<>();
        Iterator iterator = this.iterator();

        while(iterator.hasNext()) {
            PublicationModel publication = (PublicationModel)iterator.next();
            result.add(publication.getId());
        }

        return result;
    }

    /**
     * When several publications share the id, the last one's name wins. Returns null when none
     * matches. Every publication's id must be non-null.
     */
    public String getNameById(String publicationId) {
        String name = null;

        for (PublicationModel publicationModel : this) {
            if (publicationModel.getId().equals(publicationId)) {
                name = publicationModel.getName();
            }
        }

        return name;
    }

}
