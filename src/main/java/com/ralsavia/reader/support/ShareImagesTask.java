package com.ralsavia.reader.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Strips the images out of HTML text to share, downloads each one, copies it to external storage
 * and then launches the share intent with the text and the image files. One instance serves one
 * share.
 */
public class ShareImagesTask extends CacheCallback {

    private final List<String> pendingUrls;
    private final ArrayList<Uri> imageUris;
    private final Context context;
    private final Intent intent;
    private final PageCache downloader;
    private ProgressDialog progressDialog;
    private final FileHelper storage;

    public ShareImagesTask(Context context, Intent intent) {
        this(context, intent, new ArrayList<String>(), new ArrayList<Uri>(), PageCache.getInstance(), new FileHelper(context));
    }

    public ShareImagesTask(Context context, Intent intent, List<String> pendingUrls, ArrayList<Uri> imageUris, PageCache downloader, FileHelper storage) {
	this.context = context;
	this.intent = intent;
	this.pendingUrls = pendingUrls;
	this.imageUris = imageUris;
	this.downloader = downloader;
	this.storage = storage;
    }

    /**
     * Extracts images from the given html-like text. Returns true if at least
     * one image was found.
     */
    public boolean extractImages(String text) {
	// wrap with <html> to make sure what ever weird stuff we get, we'll get
	// a valid document
	text = "<html>" + text.replaceAll("<[ ]*br[ ]*>", "<br />") + "</html>";
	// The br tags are rewritten as self-closed above because the text must parse as XML, and an
	// open br would fail.
	boolean hasImages = false;
	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	try {
	    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	    // never resolve external entities
	    dBuilder.setEntityResolver(new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
		    // Any external entity resolves to empty input, so parsing never fetches outside
		    // content.
		    return new InputSource(new StringReader(""));
		}
	    });
	    Document doc = dBuilder.parse(new InputSource(new StringReader(
		    text)));
	    // get all images
	    NodeList imageNodes = doc.getElementsByTagName("img");
	    // remove the images and store the url in a list (to be downloaded
	    // later)
	    for (int i = imageNodes.getLength() - 1; i >= 0; i--) {
		Node node = imageNodes.item(i);
		String url = ((Element) node).getAttribute("src");
		// Duplicate src values are each added, but each callback removes only one entry. The share
		// launches when the list is empty.
		pendingUrls.add(url);
		// remove the image from document
		node.getParentNode().removeChild(node);
	    }

	    // With no images the intent is left untouched and false is returned, so the caller shares
	    // plain text itself.
	    if (!pendingUrls.isEmpty()) {
                Transformer trans = TransformerFactory.newInstance().newTransformer();
                DOMSource domSource = new DOMSource(doc);
                ByteArrayOutputStream writer = new ByteArrayOutputStream();
                StreamResult result = new StreamResult(writer);
                trans.transform(domSource, result);
                String justText = writer.toString();
                // The remaining markup becomes styled text for EXTRA_TEXT.
                CharSequence sequence = Html.fromHtml(justText);
                // set the extra text and start downloading the images
                intent.putExtra(Intent.EXTRA_TEXT, sequence);
                // now start downloading the images, and when done, start the
                // share event
                downloadImages();
                hasImages = true;
	    }
	} catch (ParserConfigurationException e) {
            ThrowableExtension.printStackTrace(e);
	} catch (SAXException e) {
            ThrowableExtension.printStackTrace(e);
	} catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
	} catch (TransformerConfigurationException e) {
            ThrowableExtension.printStackTrace(e);
	} catch (TransformerException e) {
            ThrowableExtension.printStackTrace(e);
	}
	return hasImages;
    }

    private void downloadImages() {
	// show a progress dialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.sp_loading));
        progressDialog.setIndeterminate(true);
        progressDialog.show();
	// and just start downloading
	for (String url : pendingUrls)
	    downloader.getCachedUrlAsync(url, this);
    }

    @Override
    public void onFile(String url, File file) {
	// url ready, move on (save image and send message)
	saveImage(url, file);
	onImageDone(url);
    }

    @Override
    public void onFileError(String url, Exception e) {
	// error! but move on anyway (image not added to the list)
	onImageDone(url);
    }

    private void onImageDone(String url) {
	// remove the url from pending list (first thing)
	pendingUrls.remove(url);
	// if that was the last, launch share!
	if (pendingUrls.isEmpty())
	    launchShare();
    }

    private void launchShare() {
        // Dismissed here because launchShare() only runs after downloadImages() has shown the
        // dialog.
        progressDialog.dismiss();
	// put the images in the intent
	intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
	// launch the picker
        ((Activity) context).startActivityForResult(intent, 84);
    }

    private void saveImage(String url, File file) {
	// save on a png
	File dir = Environment.getExternalStorageDirectory();
        final PackageInfo packageInfo = RalsaviaUtilities.getPackageInfo(context);
        final File target = new File(dir, packageInfo.packageName);
	if (!target.exists())
	    target.mkdir();
	// file name should be based on the url
	String fileName = Uri.parse(url).getPath();
	// Path separators are flattened so that each url maps to a single file name. Urls with the
	// same path overwrite each other.
	fileName = fileName.replace("/", "_");
	fileName = fileName.replace("\\", "_");
	// navigate to the target dir
	File targetFile = new File(target, fileName + ".png");
	// just do a copy
        String src = file.getAbsolutePath();
	String copied = storage.copyFileToPath(src, targetFile);
	// Only a file that copied with success gets a Uri in the shared list.
	if (!TextUtils.isEmpty(copied)) {
	    Uri  fileUri = Uri.fromFile(new File(copied));
	    imageUris.add(fileUri);
	}
    }
}
