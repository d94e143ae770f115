/*
 * Sets a holder's package-visible path resolver from outside the holder's constructor.
 */
package com.ralsavia.reader.fragment.archive.adapter;

import com.ralsavia.reader.support.UrlResolver;

public final class ViewHolderInjector {

    public static void injectPathResolver(ArchiveViewHolder holder, UrlResolver resolver)
    {
        holder.pathResolver = resolver;
    }

}
