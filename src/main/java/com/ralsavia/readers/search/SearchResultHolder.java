/*
 * Fills one search result row: the snippet with the matched term highlighted, the page number, and
 * a page thumbnail loaded by ThumbnailLoadTask. SearchResultsAdapter creates the holder, sets its
 * three view fields and calls bind for each row it shows. The task calls setPageImage only when
 * boundPosition still equals the row it was started for.
 */
package com.ralsavia.readers.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.widget.ImageView;

import com.firebase.client.annotations.NotNull;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.pdf.SearchHit;
import com.ralsavia.reader.view.PPTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultHolder {
    PPTextView resultText;
    PPTextView pageNumberText;
    ImageView pageImage;
    /**
     * -1 matches no list position; bind and ThumbnailLoadTask compare against it.
     */
    int boundPosition = -1;
    private Context context;

    public SearchResultHolder(Context context) {
        this.context = context;
    }

    public void bind(SearchHit hit, Integer position) {
        // Returns early when boundPosition equals the requested position.
        if (boundPosition == position) {
            // already bound to this data
            return;
        }

        if (hit == null) {
            return;
        }

        renderText(hit);
        showPageNumber(hit);
        loadThumbnail(hit, position);
    }

    private void renderText(SearchHit hit) {
        SpannableStringBuilder resultString = new SpannableStringBuilder();
        // Snippets containing mark tags have each tagged span highlighted; otherwise the first
        // occurrence of the term is highlighted.
        if (hit.getSnippet().contains("<mark>")) {
            highlightMarks(hit, resultString);
        } else {
            highlightPlainText(hit, resultString);
        }

        resultText.setText(resultString);
    }

    /**
     * Example: snippet "a <mark>cat</mark> b". The match gives replacement "cat",
     * appendReplacement writes "a cat" into the reset buffer, and the span covers the last three
     * characters. appendTail then adds " b", giving "a cat b" with only "cat" highlighted.
     */
    private void highlightMarks(SearchHit hit, SpannableStringBuilder resultString) {
        StringBuffer fullSnippet = new StringBuffer();
        // Non-greedy, so two tagged words in one snippet are matched separately instead of as one
        // span.
        Pattern markerPattern = Pattern.compile("<mark>.*?</mark>");
        Matcher matcher = markerPattern.matcher(hit.getSnippet());
        while (matcher.find()) {
            String findString = "<mark>(.*?)</mark>";
            fullSnippet.setLength(0);
            String matchTerm = matcher.group();
            String replacement = matchTerm.replaceFirst(findString,"$1");
            // quoteReplacement keeps "$" or "\" in the matched text literal.
            matcher.appendReplacement(fullSnippet,Matcher.quoteReplacement(replacement));
            resultString.append(fullSnippet.toString());

            int termStart = resultString.length()-replacement.length();
            int termEnd = resultString.length();
            resultString.setSpan(new BackgroundColorSpan(this.context.getResources().getColor(R.color.search_word_found)),termStart,termEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        fullSnippet.setLength(0);
        matcher.appendTail(fullSnippet);
        resultString.append(fullSnippet.toString());
    }

    private void showPageNumber(SearchHit hit) {
        // page number
        pageNumberText.setText(hit.getPageNumber()+"");
    }

    /**
     * Case-insensitive: snippet "The Cat sat" with term "cat" gives a span from 4 to 7.
     */
    private void highlightPlainText(SearchHit hit, SpannableStringBuilder resultString) {

        int matchStart = hit.getSnippet().toLowerCase().indexOf(hit.getTerm().toLowerCase());
        int matchEnd = matchStart+hit.getTerm().length();
        resultString.append(hit.getSnippet());
        int spanStart = matchStart;
        int spanEnd = matchEnd;
        resultString.setSpan(new BackgroundColorSpan(this.context.getResources().getColor(R.color.search_word_found)),spanStart,spanEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setPageImage(@NotNull Bitmap bitmap) {
        if (pageImage != null) {
            pageImage.setImageBitmap(bitmap);
        }
    }

    private void loadThumbnail(@NotNull SearchHit hit, Integer position) {
        Uri linkUri = hit.getLinkUri();
        if (linkUri == null) {
            return;
        }
        // we don't want to reuse older dataset with images!
        if (pageImage != null) {
            pageImage.setImageBitmap(null);
        }
        ThumbnailLoadTask loadTask = new ThumbnailLoadTask(position, this, this.context.getContentResolver());
        loadTask.execute(new Uri[]{linkUri});
    }

}
