/*
 * Keeps image conversion options in two SharedPreferences files: one for resize values and one,
 * named SETTINGS_IMAGE, for per-format option pairs. The constructor reads the resize values, then
 * loadSettings overlays saved values onto the option arrays, and only then is the resize editor
 * created. Callers edit the second element of a pair in the array returned by getFormatOptions,
 * then call saveFormatOptions to persist it. getResizeParams turns the resize state into
 * name-value pairs.
 */
package com.drarivio.ebookconverter.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ImageSettings {
	private SharedPreferences settingsPrefs;
	private final String settingsPrefName = "settings_image";
	private SharedPreferences.Editor settingsEditor;

	/**
	 * loadSettings walks this list in order. Entries with no options array, such as SVG, are
	 * skipped there, and getFormatOptions returns null for them.
	 */
	private final String[] formats = new String[]{"JPG", "DDS", "BMP", "EPS", "EXR", "GIF", "ICO", "MNG", "PCX", "PNG" ,"PSD", "PDF", "SVG", "TGA", "TIFF", "VTF"};

    private SharedPreferences resizePrefs;
	private final String resizePrefName = "resize";
	private final String enableResizeKey = "en_resize", resizeWidthKey = "resizeWidth",
			resizeHeightKey = "resizeHeigth", resizeDpiKey = "resizeDPI",
			resizeProportionKey = "resizeProportion";
	private SharedPreferences.Editor resizeEditor;

    /**
     * Each row is a name-value pair. loadSettings overwrites the value slot from storage and
     * saveFormatOptions writes it back, so every row must keep exactly two elements.
     */
    public String[][] bmpOptions = new String[][]{{"bpp","24"}, {"rows","bottom_top"}, {"quant","8"}, {"dither","no"}};
    public String[][] icoOptions = new String[][]{{"Color","32"}, {"16","1"}, {"32","1"}, {"48","0"}, {"64","0"}, {"128","0"}, {"256","0"}};
    public String[][] epsOptions = new String[][]{{"bpp","24"}, {"thumbnail","on"}};
    public String[][] ddsOptions = new String[][]{{"format","R8G8B8"}, {"mipmap","no"}};
    /**
     * A null array means the format has no adjustable options, so both load and save skip it.
     */
    public String[][] exrOptions = null;                                                                                                                    //none
    public String[][] gifOptions = new String[][]{{"colors","255"}, {"quant","8"}, {"dither","on"}, {"interlace","on"}};
    public String[][] jpgOptions = new String[][]{{"bpp","24"}, {"quality","85"}, {"mode","progressive"}, {"sample","111"}, {"lossl_pred","-1"}, {"interleaved","opt_huff"}, {"thumbnail","exif"}, {"thumbnail","iptc"}};
    public String[][] mngOptions = null;                                                                                                                    //none
    public String[][] pcxOptions = null;                                                                                                                    //none
    public String[][] pngOptions = new String[][]{{"bpp","24"}, {"compression","5"}, {"quant","8"}, {"dither","no"}, {"use_alpha_for_indexed","no"}};
    public String[][] psdOptions = null;                                                                                                                    //none
    public String[][] tgaOptions = null;                                                                                                                    //none
    public String[][] tiffOptions = null;                                                                                                                   //none
    public String[][] pdfOptions = new String[][]{{"bpp","24"}, {"compression","LZW"}, {"multipage","as_is"}, {"pdfa","off"}};

    private boolean resizeEnabled = false;
    private String resizeWidth = "0";
    private String resizeHeight = "0";
    private String resizeDpi = "0";
    private boolean keepProportion = true;


	private Context context;
	
	public ImageSettings(Context context) {
		this.context = context;

        resizeEnabled = false;
        resizeWidth = "0";
        resizeHeight = "0";
        resizeDpi = "0";
        keepProportion = true;

        resizePrefs = context.getSharedPreferences(resizePrefName, Context.MODE_PRIVATE);
		// Values are stored as strings. The flag counts as on only when it is "1", and proportion
		// keeping only when it is "enable", so any other stored text reads as off.
		if (resizePrefs.contains(enableResizeKey)) resizeEnabled = resizePrefs.getString(enableResizeKey, "0").equals("1");
		if (resizePrefs.contains(resizeWidthKey)) resizeWidth = resizePrefs.getString(resizeWidthKey, "0");
		if (resizePrefs.contains(resizeHeightKey)) resizeHeight = resizePrefs.getString(resizeHeightKey, "0");
		if (resizePrefs.contains(resizeDpiKey)) resizeDpi = resizePrefs.getString(resizeDpiKey, "0");
		if (resizePrefs.contains(resizeProportionKey)) keepProportion = resizePrefs.getString(resizeProportionKey, "0").equals("enable");

        // Must run before any saveFormatOptions call, because it creates the settings editor. The
        // resize editor created next is the one the setters use.
        loadSettings();
		resizeEditor = resizePrefs.edit();
    }
	
	public void loadSettings() {
		// The file name is the upper-cased prefix SETTINGS_IMAGE, and every key also starts with
		// that prefix.
		settingsPrefs = context.getSharedPreferences(settingsPrefName.toUpperCase(), Context.MODE_PRIVATE);

		for (String format: formats) {
			String[][] options = getFormatOptions(format);
			if (options == null) continue;

			for (int i = 0; i < options.length; i++) {
				String[] option = options[i];
				// Keys look like "SETTINGS_IMAGE_JPG_QUALITY". A name repeating the row before it,
				// as JPG's second "thumbnail" does, gets its row number, so each pair keeps its value.
				String key = (settingsPrefName + "_" + format + "_" + option[0] + (i > 0 && options[i - 1][0].equals(option[0]) ? i : "")).toUpperCase();
				// Only keys present in storage replace a value, so the field-initializer defaults
				// remain for anything never saved.
				if (settingsPrefs.contains(key)) option[1] = settingsPrefs.getString(key, option[1]);
            }
        }

		settingsEditor = settingsPrefs.edit();
	}

	public void setResizeWidth(String width) {
		// An empty string becomes "0" in memory, but the argument itself is what gets stored.
		// After a reload the field can therefore hold "", and getResizeParams then keeps its "0"
		// default.
		if ("".equals(width)) resizeWidth = "0";
		else resizeWidth = width;
		resizeEditor.putString(resizeWidthKey, width);
		resizeEditor.apply();
	}

	public String getResizeWidth() {
		return resizeWidth;
	}

	public void setResizeHeight(String height) {
		if ("".equals(height)) resizeHeight = "0";
		else resizeHeight = height;
		resizeEditor.putString(resizeHeightKey, height);
		resizeEditor.apply();
	}

	public String getResizeHeight() {
		return resizeHeight;
	}

	public void setResizeDpi(String dpi) {
		if ("".equals(dpi)) resizeDpi = "0";
		else resizeDpi = dpi;
		resizeEditor.putString(resizeDpiKey, dpi);
		resizeEditor.apply();
	}

	public String getResizeDpi() {
		return resizeDpi;
	}

	public void setResizeEnabled(boolean enabled) {
		// Changes only the in-memory flag; unlike the other setters, it writes nothing to the
		// resize preferences.
		resizeEnabled = enabled;
	}

	public void setKeepProportion(boolean keep) {
		keepProportion = keep;
		// Written as "enable" or "false"; the constructor reads back only "enable" as true.
		resizeEditor.putString(resizeProportionKey, keep ? "enable" : "false");
		resizeEditor.apply();
	}

	public String[] getFormats() {
		return formats;
	}
	
    public String[][] getFormatOptions(String format) {
    	// Returns the live array rather than a copy, so a caller's edits are what
    	// saveFormatOptions later writes. An unmatched format gives null, and a null format
    	// throws.
    	if (format.equals("JPG")) {
    		return jpgOptions;
		}
			else if (format.equals("DDS")) {
				return ddsOptions;
    	}
			else if (format.equals("PNG")) {
				return pngOptions;
			}
			else if (format.equals("PDF")) {
				return pdfOptions;
			}
			else if (format.equals("TIFF")) {
				return tiffOptions;
			}
			else if (format.equals("GIF")) {
				return gifOptions;
			}
			else if (format.equals("BMP")) {
				return bmpOptions;
			}
			else if (format.equals("EPS")) {
				return epsOptions;
			}
			else if (format.equals("EXR")) {
				return exrOptions;
			}
			else if (format.equals("ICO")) {
				return icoOptions;
			}
			else if (format.equals("MNG")) {
				return mngOptions;
			}
			else if (format.equals("PCX")) {
				return pcxOptions;
			}
			else if (format.equals("PSD")) {
				return psdOptions;
			}
			else if (format.equals("TGA")) {
				return tgaOptions;
			}

    	return null;
    }
    
    public void saveFormatOptions(String format) {
    	String[][] options = getFormatOptions(format);
    	if (options == null) return;
    	
    	for (int i = 0; i < options.length; i++) {
    		String[] option = options[i];
    		// Must build keys exactly as loadSettings does. For JPG, the second "thumbnail" row at
    		// index 7 is saved as SETTINGS_IMAGE_JPG_THUMBNAIL7.
    		String key = (settingsPrefName + "_" + format + "_" + option[0] + (i > 0 && options[i - 1][0].equals(option[0]) ? i : "")).toUpperCase();
    		settingsEditor.putString(key, option[1]);
        }
		// apply updates the in-memory preferences at once and writes to disk asynchronously.
		settingsEditor.apply();
    }


	public boolean isKeepProportion() {
		return keepProportion;
	}

	public boolean isResizeEnabled() {
		return resizeEnabled;
	}

    public String[][] getResizeParams() {
		// Starts from defaults of 0 and "on", with rows for width, height, dpi and keep_prop in
		// that order.
		final String[][] params = new String[][] {{"width", "0"}, {"height", "0"},
				{"dpi", "0"}, {"keep_prop", "on"}};

		if (resizeHeight.length() > 0) {
			// parseInt normalizes the text, so "0800" becomes "800", and a non-numeric value
			// throws NumberFormatException.
			params[1][1] = String.valueOf(Integer.parseInt(resizeHeight));
		}

		if (resizeWidth.length() > 0) {
			params[0][1] = String.valueOf(Integer.parseInt(resizeWidth));
		}

		if (resizeDpi.length() > 0) {
			params[2][1] = String.valueOf(Integer.parseInt(resizeDpi));
		}

		if (keepProportion) {
			params[3][1] = "on";
		} else {
			params[3][1] = "off";
		}
		return params;
    }
}
