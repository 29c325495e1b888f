/*
 * Parses an XML export into channel, stream and list objects on an AsyncTask worker thread and
 * hands them to a callback on the UI thread. doInBackground takes the XML from inline text, or
 * else reads it from a file Uri, and runs a SAX parse through the inner XmlImportHandler. The
 * handler fills the outer task's three result lists and version fields as elements close.
 * onPostExecute then reports either an error string or the collected lists, and closes the
 * optional progress dialog. Cancelling is checked at every start tag, and onCancelled reports it
 * to the callback instead of a result.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.ui.AnalyticsLogger;
import app.ui.CancelTaskListener;
import app.ui.MediaMetadata;
import app.ui.StreamItem;
import app.ui.StreamSource;


import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlImportTask extends AsyncTask<String, Integer, String>
{
	public final static int NO_ERROR			= 0;

	public volatile Uri fileUri;
	public volatile String xmlContent = null;
	public volatile Activity activity;
	/**
	 * Each version stays -1 when its section element has no version attribute or the value is not
	 * an integer, for example version="abc".
	 */
	public volatile int channelsVersion = -1;
	public volatile int streamsVersion = -1;
	public volatile int listsVersion = -1;
	/**
	 * Filled only by the handler on the worker thread and read in onPostExecute after
	 * doInBackground has returned, so the two threads never touch them at the same time.
	 */
	public final ArrayList<Channel> channels = new ArrayList<>();
	public final ArrayList<StreamItem> streams = new ArrayList<>();
	public final ArrayList<StreamSource> lists = new ArrayList<>();
	public ProgressDialog progressDialog;

	/**
	 * Exactly one of these methods is called per run, and none at all when the parse succeeds but
	 * finds no complete item.
	 */
	public interface ImportCallback
	{
		void onResult(ArrayList<Channel> channels, ArrayList<StreamItem> streams, ArrayList<StreamSource> lists);
		void onError(String error);
		void onCancel();
	}

	/**
	 * Must be assigned before the task finishes; while it is null, results and errors are dropped
	 * without notice.
	 */
	public ImportCallback callback;

	public XmlImportTask(Activity activity, String xmlContent)
	{
		this.xmlContent = xmlContent;
		this.activity = activity;
	}

	/**
	 * Leaves xmlContent null, so doInBackground reads the file at this Uri instead.
	 */
	public XmlImportTask(MainActivity activity, Uri uri)
	{
		this.fileUri = uri;
		this.activity = activity;
	}

	@Override
	public void onPreExecute()
	{
	}

	/**
	 * Returns null on success or after a cancellation that stopped the parse, and otherwise a
	 * readable error string for onPostExecute.
	 */
	@Override
	public String doInBackground(String... params)
	{
		String content;

		// Read content
		content = xmlContent;
		// Inline content wins over fileUri when both are set; with neither, the task fails with
		// "Error 301" before any parsing.
		if (content == null)
		{
			if (fileUri != null)
				try
				{
					content = AppUtils.readContent(activity, fileUri);
				}
				catch (IOException ex)
				{
					// Read failures are returned as an error string.
					ex.printStackTrace();
					return "Error while opening file!";
				}
			else
				return "Error 301";
		}

		// AppUtils.readContent may also yield null without throwing, which is reported as the same
		// open error.
		if (content == null)
		{
			return "Error while opening file!";
		}

        // Parse content using own handler
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			// The handler is an inner class, so it writes straight into this task's lists and
			// version fields while the parse runs.
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(new XmlImportHandler());

			// Do not resolve external entities
			reader.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					// Every external entity resolves to empty text, so a DOCTYPE that points to an
					// outside resource is never fetched.
					return new InputSource(new StringReader(""));
				}
			});

			// Load content into stream
			InputStream stream = new ByteArrayInputStream(content.getBytes());

			// Parse content
			reader.parse(new InputSource(stream));
		}
		catch (SAXParseException ex)
		{
			// Catch SAXParseException to exit from parse()
			if (!isCancelled())
				return ex.toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return ex.toString();
		}

		// Also reached when a cancelled parse was stopped by the handler's SAXParseException, so
		// onPostExecute sees no error in that case.
		return null;
	}

	/**
	 * Optional; must run on the UI thread before or while the task runs, and is skipped if the
	 * activity is already finishing.
	 */
	public void showProgressDialog(Activity activity)
	{
		// Show progress dialog
		if (activity.isFinishing()) return;

		try
		{
			progressDialog = new ProgressDialog(activity, R.style.AlertDialogStyle_Dark);
			progressDialog.setMessage("Analyze XML ...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			// Cancelling the dialog hands this task to CancelTaskListener.
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
			progressDialog.show();
		}
		catch (Exception ex)
		{
			// On any failure the field is cleared, so the later cancel calls in onPostExecute and
			// onCancelled skip the dialog.
			progressDialog = null;
			ex.printStackTrace();
		}
	}

    @Override
    public void onPostExecute(String error)
	{
		if (callback != null)
		{
			// Call callback with result
			if (!TextUtils.isEmpty(error))
			{
				// Every non-empty error is logged to analytics before the callback sees it.
				AnalyticsLogger.logEventChecked("AppError", "g1", error);

				callback.onError(error);
			}
			else
			{
				// A run that parsed cleanly but kept no items triggers neither onResult nor
				// onError.
				if (channels.size() > 0 || streams.size() > 0 || lists.size() > 0)
					callback.onResult(channels, streams, lists);
			}
		}

		if (progressDialog != null)
			try
			{
				progressDialog.cancel();

				progressDialog = null;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
    }

	/**
	 * AsyncTask calls this instead of onPostExecute after a cancel, so it both tells the callback
	 * and closes the dialog.
	 */
	@Override
	public void onCancelled()
	{
		// Notify callback
		if (callback != null)
			callback.onCancel();

		if (progressDialog != null)
			try
			{
				progressDialog.cancel();

				progressDialog = null;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
	}

	/**
	 * Holds one item of each kind under construction: the item is created at its start tag, its
	 * fields are set as each child element ends, and it is appended to the outer list at its own
	 * end tag.
	 */
	public final class XmlImportHandler extends DefaultHandler
	{
		public Channel channel = null;
		public StreamItem stream = null;
		public StreamSource list = null;

		// Current section
		public int section = 0;
		/**
		 * TVS means no section is open: between sections, nothing creates items and endElement
		 * ignores every tag.
		 */
		private final static int TVS								= 0x00;
		private final static int CHANNELS							= 0x01;
		private final static int STREAMS							= 0x02;
		private final static int LISTS								= 0x03;

		/**
		 * Tracks the names of the open elements; an empty stack at a start tag means that tag is
		 * the document's root.
		 */
		public final Stack<String> elementStack						= new Stack<>();
		/**
		 * Holds only the character data since the most recent start tag, because startElement
		 * clears it and endElement trims it before use.
		 */
		public String text											= "";

		@Override
		public void startDocument()
		{
		}

		@Override
		public void endDocument()
		{
		}

		/**
		 * Throwing here is how a cancel stops the parse: doInBackground catches the
		 * SAXParseException and, because the task is cancelled, returns no error.
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			// Stop parsing if task is cancelled
			if (isCancelled())
				throw new SAXParseException("Cancelled", null);

			text = "";
			String stackTop = null;
			try
			{
				stackTop = elementStack.peek();
			}
			catch (EmptyStackException ignored) { }

			// Both peeks read the same top element, so the section switch runs only for tags whose
			// direct parent is a TVStreams element.
			if (stackTop != null)
			{
				String parentNode = null;
				try
				{
					parentNode = elementStack.peek();
				}
				catch (EmptyStackException ignored) { }

				if ("TVStreams".equals(parentNode))
				{
					switch (qName)
					{
						case "Channels":
							section = CHANNELS;

							// Obtain channels version
							if (attributes != null && !TextUtils.isEmpty(attributes.getValue("version")))
								try
								{
									// For example, version="12" on Channels sets channelsVersion
									// to 12, while a bad value is logged and leaves the previous
									// value.
									channelsVersion = Integer.parseInt(attributes.getValue("version"));
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
									AnalyticsLogger.logEventChecked("AppError", "g1", AppUtils.getStackTraceString(ex));
								}
							break;

						case "Streams":
							section = STREAMS;

							// Obtain streams version
							if (attributes != null && !TextUtils.isEmpty(attributes.getValue("version")))
								try
								{
									streamsVersion = Integer.parseInt(attributes.getValue("version"));
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
									AnalyticsLogger.logEventChecked("AppError", "g1", AppUtils.getStackTraceString(ex));
								}
							break;

						case "Lists":
							section = LISTS;

							// Obtain lists version
							if (attributes != null && !TextUtils.isEmpty(attributes.getValue("version")))
								try
								{
									listsVersion = Integer.parseInt(attributes.getValue("version"));
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
									AnalyticsLogger.logEventChecked("AppError", "g1", AppUtils.getStackTraceString(ex));
								}
							break;
					}

					// Direct children of the root start no item
					elementStack.push(qName);
					return;
				}
			}

			// An item is started only when its tag appears inside the matching section; a channel
			// tag inside Streams creates nothing.
			if (section == CHANNELS && qName.equals("channel"))
			{
				// A missing or non-numeric id attribute leaves the id at 0.
				long id = 0;
				if (attributes != null && !TextUtils.isEmpty(attributes.getValue("id")))
					try
					{
						id = Long.parseLong(attributes.getValue("id"));
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

				channel = new Channel("", "", id);
			}
			else if (section == STREAMS && qName.equals("stream"))
			{
				stream = new StreamItem("");
			}
			else if (section == LISTS && qName.equals("list"))
			{
				long id = 0;
				if (attributes != null && !TextUtils.isEmpty(attributes.getValue("id")))
					try
					{
						id = Long.parseLong(attributes.getValue("id"));
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

				list = new StreamSource(id, Uri.EMPTY);
			}

			// Every start tag is pushed, including those the handler ignores, so the pop in
			// endElement always matches the push.
			elementStack.push(qName);
		}

		@Override
		public void characters(char[] ch, int start, int length)
		{
			// SAX may split one text node over several calls, so the pieces are appended rather
			// than replaced.
			text += new String(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		{
			// The section decides which switch runs, so short aliases such as "e" or "i" mean
			// different fields in different sections.
			elementStack.pop();
			text = text.trim();

			if (section == CHANNELS)
			{
				switch (qName)
				{
					case "name":
					case "n":
						// These setters rely on an open channel element having already created
						// channel at its start tag.
						channel.setName(text);
						break;

					// Falls through on purpose: the text becomes the EPG id, and if it is all
					// digits it also sets the region, so "49" sets both and "DE" sets only the EPG
					// id.
					case "country":
						channel.setEpgId(text);
						// A numeric value also sets the region

					case "region":
					case "r":
					{
						// Set region if text contains digits only
						boolean onlyDigits = !TextUtils.isEmpty(text);
						// An empty string counts as not all digits; a digits-only value too large
						// for a long, such as twenty nines, fails in parseLong and is only
						// printed.
						for (int i = 0; onlyDigits && i < text.length(); i++)
							if (!Character.isDigit(text.charAt(i)))
								onlyDigits = false;

						if (onlyDigits)
							try
							{
								channel.setRegionId(Long.parseLong(text));
							}
							catch (NumberFormatException ex)
							{
								ex.printStackTrace();
							}
						break;
					}

					case "category":
					case "c":
						channel.setCategories(text);
						break;

					case "language":
					case "l":
						channel.setLanguage(text);
						break;

					case "phone":
					case "p":
						channel.setEpgExtra(text);
						break;

					case "fax":
					case "f":
						channel.setEpgGroup(text);
						break;

					case "web":
					case "w":
						channel.setEpgTag(text);
						break;

					case "e_mail":
					case "m":
						channel.setEpgSource(text);
						break;

					case "address":
					case "a":
						channel.setEpgCode(text);
						break;

					case "file_name":
					case "i":
						channel.setLogoFile(Channel.LogoNames.logoFileName(text));
						break;

					case "epg_module_name":
					case "em":
						channel.setEpgModule(text);
						break;

					case "epg_module_key":
					case "ek":
						channel.setEpgKey(text);
						break;

					case "epg_language":
					case "el":
						channel.setEpgLanguage(text);
						break;

					case "logo_url":
					case "iu":
						channel.setLogoUrl(text);
						break;

					case "logo_url_large":
					case "iul":
						channel.setLogoUrlLarge(text);
						break;

					case "epg_module_auto":
					case "ea":
						channel.setEpgAuto(text.equalsIgnoreCase("true"));	// or "false"
						break;

					case "overwrite_db":
					case "od":
						channel.setSelected(text.equalsIgnoreCase("true"));	// or "false"
						break;

					case "enabled":
					case "e":
						channel.setEnabled(text.equalsIgnoreCase("true"));	// or "false"
						break;

					// A channel without a name is not added and stays in the field until the next
					// channel start tag replaces it.
					case "channel":
						if (channel != null && !TextUtils.isEmpty(channel.name))
						{
							channels.add(channel);
							channel = null;
						}
						break;

					case "Channels":
						section = TVS;
						break;
				}
			}
			else if (section == STREAMS)
			{
				// Read once per end tag; the metadata cases below create a MediaMetadata on first
				// use and attach it to the stream, so later tags update the same object.
				MediaMetadata metadata = stream != null ? stream.getMetadata() : null;

				switch (qName)
				{
					case "channel_id":
					case "i":
						try
						{
							stream.setChannelId(Long.parseLong(text));
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						break;

					case "name":
					case "n":
						stream.setName(text);
						break;

					case "url":
					case "u":
						stream.setUrl(text);
						break;

					case "html":
					case "ht":
						stream.setHtml(text);
						break;

					case "category":
					case "c":
						stream.setCategory(text);
						break;

					case "details":
					case "d":
						stream.setDetails(text);
						break;

					case "status_time":
					case "st":
						try
						{
							stream.setStatusTime(Long.parseLong(text));
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						break;

					case "assigned_time":
					case "at":
						try
						{
							stream.setAssignedTime(Long.parseLong(text));
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						break;

					case "html_extra":
					case "hte":
						stream.setHtmlExtra(text);
						break;

					case "quality":
					case "q":
						try
						{
							stream.setQuality(Integer.parseInt(text));
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						break;

					case "enabled":
					case "e":
						stream.setEnabled(text.equalsIgnoreCase("true"));	// or "false"
						break;

					case "display_mode":
					case "dm":
						try
						{
							int sortOrder = Integer.parseInt(text);
							// The sort order is written while holding the stream's monitor.
							synchronized (stream)
							{
								stream.sortOrder = sortOrder;
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						break;

					// Media metadata
					case "updated":
					case "tt":
					case "tested_time":
						try
						{
							if (metadata == null)
							{
								// The first time element found creates the metadata with that time
								// and leaves the switch; later ones only update the time.
								metadata = new MediaMetadata(Long.parseLong(text));
								stream.setMetadata(metadata);
								break;
							}

							metadata.setTime(Long.parseLong(text));
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						break;

					case "bitrate_kbps":
					case "b":
						try
						{
							if (metadata == null)
							{
								metadata = new MediaMetadata(0L);
								stream.setMetadata(metadata);
							}

							metadata.setBitrate(Integer.parseInt(text));
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						break;

					case "audio_data":
					case "a":
						if (metadata == null)
						{
							metadata = new MediaMetadata(0L);
							stream.setMetadata(metadata);
						}

						metadata.setAudio(text);
						break;

					case "cc":
					case "cc_data":
						if (metadata == null)
						{
							metadata = new MediaMetadata(0L);
							stream.setMetadata(metadata);
						}

						metadata.setSubtitles(text);
						break;

					case "video_height":
					case "vh":
						try
						{
							if (metadata == null)
							{
								metadata = new MediaMetadata(0L);
								stream.setMetadata(metadata);
							}

							// Dimensions are pushed together only once both are known: with
							// vw=1920 then vh=1080, the height step sees width 1920 and calls
							// updateDimensions(1920, 1080).
							metadata.setHeight(Integer.parseInt(text));
							if (metadata.getWidth() > 0)
								metadata.updateDimensions(metadata.getWidth(), Integer.parseInt(text));
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						break;

					case "video_width":
					case "vw":
						try
						{
							if (metadata == null)
							{
								metadata = new MediaMetadata(0L);
								stream.setMetadata(metadata);
							}

							metadata.setWidth(Integer.parseInt(text));
							if (metadata.getHeight() > 0)
								metadata.updateDimensions(Integer.parseInt(text), metadata.getHeight());
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						break;

					case "video_codec":
					case "vc":
						if (metadata == null)
						{
							metadata = new MediaMetadata(0L);
							stream.setMetadata(metadata);
						}

						metadata.setVideoCodec(text);

						// The logo is loaded only when the stored codec is non-empty after
						// setVideoCodec.
						if (!TextUtils.isEmpty(metadata.getVideoCodec()))
							metadata.loadLogo();
						break;

					case "metadata":
					case "m":
						if (metadata == null)
						{
							metadata = new MediaMetadata(0L);
							stream.setMetadata(metadata);
						}

						metadata.setMetadata(text);
						break;

					// Streams need a non-empty URL to be kept; others are left for the next stream
					// start tag to replace.
					case "stream":
						if (stream != null && !TextUtils.isEmpty(stream.getUrl()))
						{
							streams.add(stream);
							stream = null;
						}
						break;

					case "Streams":
						section = TVS;
						break;
				}
			}
			else if (section == LISTS)
			{
				switch (qName)
				{
					case "name":
					case "n":
						list.setName(text);
						break;

					case "url":
					case "u":
					case "uri":
						try
						{
							list.setUri(Uri.parse(text));
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						break;

					case "id":
						// Unlike the other numeric fields, this parse has no catch, so a
						// non-numeric id ends the whole parse and its exception text becomes the
						// task's error.
						list.setDuration(Long.parseLong(text));
						break;

					case "is_category":
					case "g":
						list.setEncrypted(text.equalsIgnoreCase("true"));	// or "false"
						break;

					case "json_groups":
					case "jg":
						list.setCategory(text);
						break;

					case "json_block":
					case "j":
						list.setOrigin(text);
						break;

					case "xml_block":
					case "x":
						list.setUserAgent(text);
						break;

					case "module":
					case "m":
						try
						{
							list.setRank(Integer.parseInt(text));
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						break;

					case "regex_dom_sub_enabled":
					case "rds":
						list.setPremium(text.equalsIgnoreCase("true"));	// or "false"
						break;

					case "regex_html":
					case "rh":
						list.setLive(text.equalsIgnoreCase("true"));
						break;

					case "xml_groups":
					case "xg":
						list.setHeaders(StreamSource.parseHeaders(text));
						break;

					case "cookie":
					case "c":
						list.setReferer(text);
						break;

					case "auto_save_channels":
					case "asc":
						list.setChecked(text.equalsIgnoreCase("true"));	// or "false"
						break;

					case "auto_save_channels_offline":
					case "asco":
						list.setPinned(text.equalsIgnoreCase("true"));	// or "false"
						break;

					case "auto_save_channels_unassigned":
					case "ascu":
						list.setSelected(text.equalsIgnoreCase("true"));	// or "false"
						break;

					case "expire":
					case "e":
						try
						{
							list.setIndex(Integer.parseInt(text));
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						break;

					case "stream_struct":
						list.setStream(text);
						break;

					case "regex_links":
					case "l":
						list.setLinkTemplate(text);
						break;

					case "regex_link_cookie":
					case "lc":
						list.setTitle(text);
						break;

					case "regex_link_prefix":
					case "lp":
						// Both this case and "ls" write the same link field, so whichever of the
						// two elements closes last decides the value.
						list.setLink(text + "<LINK>");
						break;

					case "regex_link_struct":
					case "ls":
						list.setLink(text);
						break;

					case "regex":
					case "r":
						list.setTitleTemplate(text);
						break;

					case "stream_html_extra":
					case "she":
						list.setSummary(text);
						break;

					case "regex_dom_enabled":
					case "rd":
						list.setVisible(text.equalsIgnoreCase("true"));	// or "false"
						break;

					case "regex_links_enabled":
					case "rl":
					case "regex_sub_enabled":
						list.setEnabled(text.equalsIgnoreCase("true"));	// or "false"
						break;

					case "list":
						// The Uri check compares references, so it passes once a url element has
						// replaced the initial Uri.EMPTY; a list also needs a non-empty name to be
						// kept.
						if (list != null && list.getUri() != Uri.EMPTY && !TextUtils.isEmpty(list.getName()))
						{
							lists.add(list);
							list = null;
						}
						break;

					// Closing a section element returns to TVS, so tags between sections are
					// ignored until the next section opens.
					case "Lists":
						section = TVS;
						break;
				}
			}
		}
	}
}
