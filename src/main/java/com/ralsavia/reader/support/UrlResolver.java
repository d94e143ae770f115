/*
 * Builds content URLs from a base, issue number, folder and file name, with either a version or an
 * extension.
 */
package com.ralsavia.reader.support;

public interface UrlResolver {
    String buildUrl(String urlContentBase, int issueNumber, String folder, String fileName, int version);

    String buildUrlWithName(String urlContentBase, int issueNumber, String folder, String fileName, String extension);
}
