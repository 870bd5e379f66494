/*
 * Sends one file to a remote conversion server and saves the converted result locally. The
 * constructor probes a primary host and then a secondary one, blocking on the network, and keeps
 * the first that answers for later requests. uploadFile posts the source file and its options as a
 * multipart form, treats the reply text as an upload id, and hands that id to downloadFile, which
 * streams the result into a new, uniquely named file under outputDir. Progress and state go into
 * the ConvertFile and out through the service's update broadcasts, so setService must be called
 * before uploadFile. Callers get the saved path on success, or a marker string such as "error",
 * "try" or "download_err".
 */
package com.drarivio.ebookconverter;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

class OnlineConverter 
{
	private String outputDir;
	/**
	 * Static but set by each constructor, so the newest instance's value is the one every instance
	 * uploads to.
	 */
	private static String uploadPath;
	private String host = "";
	private String scheme = "https://";
	/**
	 * Only checkServers sets this, and it only ever sets it to true.
	 */
	private boolean reachable = false;
	/**
	 * downloading and downloadFailed are both cleared at the start of each uploadFile and are read
	 * together by isBusy.
	 */
	private boolean downloadFailed = false;
	private boolean downloading = false;
	private ConvertIntentService service;

	void setService(ConvertIntentService service) {
		this.service = service;
	}

	OnlineConverter(String outputDir,
	                String uploadPath)
	{
		this.outputDir = outputDir;
		host = "www2.convert-server.example";
		this.uploadPath = uploadPath;
		checkServers();
	}
	
	/**
	 * Returns a file in outputDir that does not exist yet and records its path as the output path.
	 * Example: for "book.pdf" with book.pdf and book1.pdf present, the loop tries book.pdf,
	 * book1.pdf, then book2.pdf.
	 */
	private File createUniqueFile(String name, ConvertFile convertFile) {
		String saveFilePath = this.outputDir;
		File file = new File(saveFilePath);
        convertFile.setStep("end new File " + saveFilePath);
        convertFile.setStep("start exists");
        // Only the last directory level is created.
        if(!file.exists())
        {
            convertFile.setStep("start mkdir");
            file.mkdir();
            convertFile.setStep("end mkdir");
        }

		saveFilePath = outputDir + java.io.File.separator + name;
		int counter = 0;
        File newFile;
		boolean exists;
        while (true)
        {
    		++counter;

            convertFile.setStep("start new File " + saveFilePath);
            newFile = new File(saveFilePath);
            convertFile.setStep("end new File " + saveFilePath);
            exists = newFile.exists();
			if(!exists)
				break;
    		else
    		{
                convertFile.setStep("start generate saveFilePath");
                // The path is rebuilt from the bare name each round, so the counter replaces the
                // previous number rather than adding to it: the third try is book2.pdf, not
                // book12.pdf.
                saveFilePath = outputDir + java.io.File.separator + name;
                convertFile.setStep("saveFilePath " + saveFilePath);
    			// The dot is searched in the whole path, so the counter lands before the name's
    			// extension when the name has one.
    			int extPos = saveFilePath.lastIndexOf(".");
                convertFile.setStep("generate name with number");
    			if(extPos > 0)
    			{
                    convertFile.setStep("start StringBuffer");
    				StringBuffer sb = new StringBuffer(saveFilePath.subSequence(0, saveFilePath.length()));
                    convertFile.setStep("end StringBuffer");
    				sb.insert(extPos, counter);
                    convertFile.setStep("insert");
    				saveFilePath = sb.toString();
                    convertFile.setStep("new string");
    			}
    		}
        }

		convertFile.setOutputPath(saveFilePath);

        return newFile;
	}

	private String downloadFile(ConvertFile convertFile, String fileName, String name, String ext) {
        convertFile.setStep("start downloadFile()");
        convertFile.setState(ConvertFile.ConvertState.download);
		// The recorded download URL is the upload folder, while the request below fetches
		// index.php inside it.
		convertFile.setDownloadUrl(scheme + host +"/upload/" + fileName);
		
		// The saved file keeps the source's base name and takes the lowercased output format as
		// its extension; base "my.book" with format "PDF" gives my.book.pdf, or my.book1.pdf if
		// that already exists.
		File newFile = createUniqueFile(name + "." + ext.toLowerCase(), convertFile);
		String saveFilePath = convertFile.getOutputPath();
		
		OkHttpClient okHttpClient = new OkHttpClient();
        downloading = true;
		try {
            Request request = new Request.Builder().url(scheme + host + "/upload/" + fileName + "/index.php").build();
            Response response = okHttpClient.newCall(request).execute();
			if(response.isSuccessful())
			{
				ResponseBody body = response.body();
				if(body != null)
				{
                    // contentLength is -1 when the server sends no length, and that value is
                    // stored as the download size.
                    long downloadSize = body.contentLength();
                    convertFile.setDownloadSize((int)downloadSize);
                    BufferedSource bf = body.source();
                    BufferedSink out = Okio.buffer(Okio.sink(newFile));

                    long totalRead = 0;
                    long currentRead;
					// Each pass moves up to 2048 bytes into the sink's buffer and reports
					// progress; after 1024 of 4096 bytes, for example, the progress is 25.
					while ((currentRead = bf.read(out.buffer(), 2048)) != -1) {
						convertFile.setStep("1 totalread = " + Integer.toString((int) totalRead) + ", current read = " + Integer.toString((int) currentRead));
						convertFile.setStep("2 totalread = " + Integer.toString((int) totalRead) + ", current read = " + Integer.toString((int) currentRead));
						totalRead += currentRead;
						
						convertFile.setDownloadedBytes((int) totalRead);
						convertFile.setStep("3 totalread = " + Integer.toString((int) totalRead)  + ", current read = " + Integer.toString((int) currentRead));
	                    // The percentage divides by the reported content length; a reply without
	                    // one (-1) leaves the percentage unset.
	                    if (downloadSize > 0) convertFile.setDownloadProgress((int)(totalRead * 100L / downloadSize));
						convertFile.setStep("4 totalread = " + Integer.toString((int) totalRead)  + ", current read = " + Integer.toString((int) currentRead));
                        service.sendUpdateBroadcasts();
						convertFile.setStep("5 totalread = " + Integer.toString((int) totalRead)  + ", current read = " + Integer.toString((int) currentRead));
					}
						// writeAll moves anything still left in the source, and flush writes the
						// buffered bytes to the file before it is closed.
						out.writeAll(bf);
						convertFile.setStep("4");
						out.flush();
						convertFile.setStep("5");
						out.close();
                        downloading = false;
						convertFile.setStep("success");

					} else {
						// Reached for a successful reply without a body; a non-success status
						// takes the branch below, which sets the same error.
						convertFile.setError("server error");
                        return "error";
					}
									
				}
				else {
					convertFile.setError("server error"); 
                    return "error";
				}

			
		} catch (IOException e) {
			// The exception message is appended to the last recorded step, so the trace shows
			// where the download stopped; downloadFailed keeps isBusy true until the next upload.
			convertFile.setStep(convertFile.getStep() + " download error: " + e.getMessage());
            downloadFailed = true;
			return "download_err";
		}
		
		
		convertFile.setStep("exit downloadfile()");
		return saveFilePath;
	}

    /**
     * Returns the reply text, or null for a non-success status, a missing body or an I/O error;
     * the call blocks, as every request in this class does.
     */
    private String fetchBody(String url)
    {
        String ret = null;
        Request request = new Request.Builder().url(url).build();
        OkHttpClient okHttpClient = new OkHttpClient();

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                ResponseBody body = response.body();
                if(body != null) {
                    ret = body.string();
                    body.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    // prefer the primary server, fall back to the secondary one
    private void checkServers()
    {
        String res;
        res = fetchBody("https://www2.convert-server.example/test.txt");
        if(res != null)
        {
            reachable = true;
            return;
        }

        // If neither host answers, host keeps the constructor's primary value and reachable is
        // left unchanged.
        res = fetchBody("https://www1.convert-server.example/test.txt");
        if(res != null)
        {
            host = "www1.convert-server.example";
            reachable = true;
        }
    }

	String uploadFile(ConvertFile convertFile, String[][] options) {
        downloadFailed = false;
        downloading = false;
		convertFile.setStep("start uploadFile()");
		// uploadPath is appended to the host chosen by the probe.
		String urlString =  scheme + host + "/" + uploadPath;
        File sourceFile;
		// A content URI is first copied to a cache file through its descriptor, because the
		// request body is built from a File; without a URI, the stored path must name an existing
		// file.
		if (convertFile.getUri() != null) {
			sourceFile = ConvertFile.copyToCache(convertFile.getUri().toString(),
					convertFile.getFileDescriptor(), true);

			if (sourceFile == null)
			{
				convertFile.setStep("Error create temp file");
				return "error";
			}
			else
			{
				Log.e("filesize", Long.toString(sourceFile.length()));
			}
		}
		else
		{
			sourceFile = new File(convertFile.getPath());
			if(!sourceFile.exists())
			{
				convertFile.markFileNotFound();
				convertFile.setStep("file not found " + convertFile.getPath());
				return "not found file";
			}
			convertFile.setStep("new File");
		}
		RequestBody fileBody = RequestBody.create(
				MediaType.parse("application/octet-stream"),
				sourceFile);

        RequestBody coverBody;
        // For example, "my.book.djvu" splits into "my.book" and "djvu", the form gets
        // "upload.djvu", and splits[0] later names the downloaded file; a name without a dot is
        // sent as plain "upload".
        String origname = convertFile.getName();
        // split off the last extension
        String[] splits = origname.split("\\.(?=[^\\.]+$)");
        // only the base name is swapped, so "book.book" becomes "upload.book".
        origname = "upload" + convertFile.getName().substring(splits[0].length());
        MultipartBody.Builder builder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("output_format", convertFile.getOutputFormat())
				.addFormDataPart("version_code", Integer.toString(143))
                .addFormDataPart("filedata", origname, fileBody);

		if(convertFile.isPageRangeEnabled())
        {
			builder = builder.addFormDataPart("page_range", convertFile.getPageRange());
        }

		// getAuthor, getTargetFormat and getBookTitle must not return null; an empty string leaves
		// its field out of the form.
		if (convertFile.getAuthor().length() > 0)
			builder = builder.addFormDataPart("author", convertFile.getAuthor());

		if (convertFile.getTargetFormat().length() > 0)
			builder = builder.addFormDataPart("ebook_target", convertFile.getTargetFormat());

		if (convertFile.getBookTitle().length() > 0)
			builder = builder.addFormDataPart("title", convertFile.getBookTitle());

        // The cover part reuses sourceFile and is always named cover.jpg, whatever the cover file
        // is called; it is sent only when the cover is enabled and a cover file exists.
        if(convertFile.isCoverEnabled())
		    if((sourceFile = convertFile.getCoverFile()) != null)
            {
                coverBody = RequestBody.create(
					MediaType.parse("application/octet-stream"),
					sourceFile);
			    builder = builder.addFormDataPart("cover", "cover.jpg", coverBody);
		    }

		// These two fields use option-style names and carry the value "on".
		if(convertFile.isHeuristics())
			builder = builder.addFormDataPart("--enable-heuristics", "on");

		if(convertFile.isRemoveFirstImage())
			builder = builder.addFormDataPart("--remove-first-image", "on");

		// For ICO the options are read as size switches and a color depth rather than sent as-is;
		// {{"32","1"},{"64","0"},{"Color","24"}} yields sizes[]=32 and bpp=8, and any other option
		// name is dropped.
		if (convertFile.getOutputFormat().equalsIgnoreCase("ICO") && options != null)
		{
			for (String[] option: options) {
				switch (option[0]) {
					case "16": case "32": case "48":
					case "64": case "128": case "256":
						if (option[1].equals("1")) {
							builder = builder.addFormDataPart("sizes[]", option[0]);
						}
						break;
					case "Color":
						// Color "32" asks for 32 bits per pixel; any other value asks for 8.
						builder = builder.addFormDataPart("bpp", option[1].equals("32") ? "32" : "8");
						break;
				}
			}
		}
		else {
			// Every other format sends each pair as a field name and value, so each option array
			// needs at least two entries.
			if (options != null) {
				for (String[] option : options)
					builder = builder.addFormDataPart(option[0], option[1]);
			}
		}

        // The built form is passed together with a callback whose overrides mark the file as
        // converting and store the reported percent, times 100, as upload progress, each followed
        // by a broadcast.
        RequestBody requestBody = a.b.a.a.b_2
				.a(builder.build(), new a.b.a.a.f() {
					@Override
					public void a() {
						super.a();
						convertFile.setState(ConvertFile.ConvertState.convert);
                        service.sendUpdateBroadcasts();
					}

					@Override
					public void a(long total) {
						super.a(total);
					}

					@Override
					public void a(long byteCount, long contentLength, float percent, float speed) {
						convertFile.setUploadProgress((int) (percent*100));
                        service.sendUpdateBroadcasts();
					}
				});

        convertFile.setStep("buildernew.build()");

		Request request = new Request.Builder().url(urlString).post(requestBody).build();

        // Connect, read and write limits are raised to one hour each, far past OkHttp's 10-second
        // defaults, because the upload and the server's reply both travel through this single
        // blocking call.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(3600L, TimeUnit.SECONDS)
				.readTimeout(3600L, TimeUnit.SECONDS)
				.writeTimeout(3600L, TimeUnit.SECONDS)
				.build();

		convertFile.setStep("before try");
		try {
			Response response;
			convertFile.setStep("start okHttpClient.newCall(request).execute()");
			response = okHttpClient.newCall(request).execute();
			convertFile.setStep("end okHttpClient.newCall(request).execute()");
	        if(response != null && response.isSuccessful())
			{
				convertFile.setStep("response.isSuccessful()");
				Log.e("a", "response: " + response);
				ResponseBody body = response.body();
	            // The reply text is the upload id or an error word; a missing body returns ""
	            // rather than "error".
	            String uploadId = null;
	            if (body != null)
	              uploadId = body.string();

	            if(uploadId == null)
	                return "";

				Log.e("a", uploadId);
				// setError receives the reply text in every case, including a valid id, so after a
				// successful download the error field holds that id.
				convertFile.setError(uploadId);
				body.close();
				if(uploadId.startsWith("error"))//процесс загрузки прошел с ошибкой
					return "error";
				//для некоторых форматов сайт возвращает not file e-book in archive
				if(uploadId.equals("not file e-book in archive") || uploadId.equals("DRMError") || uploadId.equals("not support"))
					return "error";

				convertFile.setStep("start downloadFile");
				// Success returns downloadFile's result, which is either the saved path or one of
				// that method's own marker strings.
				return downloadFile(convertFile, uploadId, splits[0], convertFile.getOutputFormat());

			}
			else {
				convertFile.setStep("response.isError()");
			}
		} catch (IOException e) {
			// A network failure returns "try" and stores it as the error, while a non-success
			// status falls through to "error" below.
			convertFile.setStep(convertFile.getStep() + " error: " + e.getMessage());
			convertFile.setError("try");
		    return "try";
		}
		Log.e("a", "exit from uploadfile");
		return "error";
	}
	
	/**
	 * Probes the hosts again on each call, which blocks and may switch host to the secondary one.
	 */
	boolean isReachable() {
        checkServers();
		return reachable;
	}

    /**
     * Also true after a failed download; both flags stay set until the next uploadFile resets them.
     */
    boolean isBusy() {
        return downloading || downloadFailed;
    }

}
