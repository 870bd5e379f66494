/*
 * Builds and refreshes the main conversion screen, keeping most of its state in the shared
 * ConverterApp rather than in the fragment. onCreateView inflates the layout and hands its
 * page-range, resize, cover, author, title and target views to the app. It then fills the
 * output-format spinner according to the static converter type: a fixed list for "ebook" and
 * "vector", the image settings' list for "image", and for any other type a single implied format
 * with the spinner hidden. Spinner listeners write the chosen names back to the app. onStart and
 * onResume rebuild the convert button state and destination label from the app, and setSaveDir and
 * setConvertEnabled let other code push changes in between.
 */
package com.drarivio.ebookconverter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivio.djvutopdfconverter.R;

public class ConvertFragment extends Fragment {

    /**
     * Output format names in spinner order; the format spinner's listener maps a selected position
     * straight into this array, so it must match the adapter that onCreateView installs.
     */
    private String[] formatNames;
    /**
     * Device profile names for the ebook target spinner, indexed by position in the same way by
     * its listener.
     */
    private String[] targetFormatNames;
    private ConverterApp app;
    private Button convertButton;
    private View rootView;
    private CheckBox resizeCheckBox;
    private Button configureResizeButton;
    private Button configureImageButton;
    private CheckBox pageRangeCheckBox;

    /**
     * Returns null until onCreateView has run.
     */
    public Button getResizeButton() {
        return configureResizeButton;
    }

    private int formatIndex = 0;

    public ConvertFragment withIndex(int index) {
        return this;
    }

    public void setApp(ConverterApp app)
    {
        this.app = app;
    }

    /**
     * The destination is stored in the app even while the fragment is detached. The label is only
     * updated while attached, since getString needs an attached context; a detached fragment picks
     * the value up in onStart or onResume instead.
     */
    public void setSaveDir(String dirName)
    {
        app.setDestination(dirName);
        if(isAdded() && rootView != null)
            ((TextView)rootView.findViewById(R.id.destDir)).setText(getString(R.string.save_to) + dirName);
    }

    /**
     * Before onCreateView the button is null and the call has no effect; the next onStart or
     * onResume recomputes the state from the picked files anyway.
     */
    public void setConvertEnabled(boolean state) {
        if(convertButton != null)
            convertButton.setEnabled(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever setApp stored is replaced here by the application context, which must be a
        // ConverterApp or the cast fails.
        app = (ConverterApp)getActivity().getApplicationContext();

        View view = inflater.inflate(R.layout.fragment_main, container, false);
        rootView = view;
        TextView destDir = view.findViewById(R.id.destDir);
        configureImageButton = view.findViewById(R.id.configureImage);
        configureResizeButton = view.findViewById(R.id.configureResize);

        resizeCheckBox = view.findViewById(R.id.en_rz);
        pageRangeCheckBox = view.findViewById(R.id.CheckPageRange);

        // The page-range text is only enabled here when the box is already checked on inflation;
        // this method does not watch later changes to the box.
        if(pageRangeCheckBox.isChecked()) {
            view.findViewById(R.id.TextPageRange).setEnabled(true);
        }

        convertButton = view.findViewById(R.id.convert);

        // Converting needs at least one picked file; an empty pick list leaves the button disabled
        // until onStart, onResume or setConvertEnabled changes it.
        if(app.getPickedFiles().size() > 0)
            convertButton.setEnabled(true);
        else
            convertButton.setEnabled(false);

        destDir.setText(getString(R.string.save_to) + app.getDestination());
        Spinner spinner_format = view.findViewById(R.id.spinner_format);

        // The app keeps references to these views; they belong to this inflated layout, so each
        // new onCreateView hands over fresh ones.
        app.setConfigureImageButton(view.findViewById(R.id.configureImage));
        app.setConfigureResizeButton(view.findViewById(R.id.configureResize));
        app.setResizeCheckBox(view.findViewById(R.id.en_rz));
        app.setPageRangeCheckBox(view.findViewById(R.id.CheckPageRange));
        app.setPageRangeText(view.findViewById(R.id.TextPageRange));
        app.setPageRangeLayout(view.findViewById(R.id.LayoutPageRange));
        app.setResizeLayout(view.findViewById(R.id.LayoutResize));
        app.setAuthorLayout(view.findViewById(R.id.LayoutEbookAuthor));
        app.setTitleLayout(view.findViewById(R.id.LayoutEbookTitle));
        app.setTargetLayout(view.findViewById(R.id.LayoutEbookTarget));
        app.setCoverLayout(view.findViewById(R.id.LayoutCover));
        app.setAuthorEdit(view.findViewById(R.id.TextEbookAuthor));
        app.setTitleEdit(view.findViewById(R.id.TextEbookTitle));
        app.setCoverCheckBox(view.findViewById(R.id.en_cover));

        spinner_format.setVisibility(View.VISIBLE);

        // The converter type is static on ConverterApp and is read before this view is built; a
        // null type skips the three named branches and lands in the last one, where the output
        // format is left as it was.
        if(ConverterApp.getConverterType() != null && ConverterApp.getConverterType().equals("ebook"))
        {
            Button settings = view.findViewById(R.id.settings);
            settings.setVisibility(View.VISIBLE);

            Spinner target_format = view.findViewById(R.id.target_format);

            // Position 0, "default", is what the spinner shows when no target was saved or the
            // saved one is not in this list.
            targetFormatNames = new String[] {"default",
                    "Apple iPad",
                    "Apple iPad 3",
                    "Cybook 3",
                    "Cybook Opus",
                    "Ectaco jetBook",
                    "Galaxy",
                    "Generic e-ink",
                    "Generic HD e-ink",
                    "Generic large e-ink",
                    "Hanlin V3",
                    "Hanlin V5",
                    "iLiad",
                    "IrexDR800",
                    "IrexDR1000",
                    "jetBook",
                    "Kobo",
                    "Mobipocket",
                    "MS Reader",
                    "Nook",
                    "Nook Color",
                    "Nook HD Plus",
                    "Pocketbook 900",
                    "Pocketbook Pro 912",
                    "Sony",
                    "Sony 300",
                    "Sony 900",
                    "Sony Landscape",
                    "Sony T3",
                    "Tablet"
            };

            ArrayAdapter<String> target_adapter = new ArrayAdapter<String>(rootView.getContext(),
                    android.R.layout.simple_spinner_item, targetFormatNames);
            target_format.setAdapter(target_adapter);

            // getPosition returns -1 for a name not in the list, so an unknown saved target leaves
            // the spinner at position 0.
            if(app.getTargetFormat() != null && app.getTargetFormat().length() > 0)
            {
                int pos;
                pos = target_adapter.getPosition(app.getTargetFormat());
                if(pos >= 0)
                    target_format.setSelection(pos);
            }

            // The listener is set after the restored selection. When the spinner first lays out it
            // reports its current item, so the restored name, or "default", is written back to the
            // app.
            target_format.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    app.setTargetFormat(targetFormatNames[i]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // These names are stored as-is in the app, so a saved output format must match one
            // exactly, including case, to be selected again.
            formatNames = new String[]{"MOBI", "PDF", "EPUB",
                    "FB2", "DOCX", "AZW3",
                    "TXT", "LRF", "SNB",
                    "RB", "PDB", "OEB",
                    "LIT"};
            spinner_format.setAdapter(new ArrayAdapter<String>(rootView.getContext(),
                    android.R.layout.simple_spinner_item, formatNames));
            // The saved format is selected again, as for the other converter types.
            int formatPos = java.util.Arrays.asList(formatNames).indexOf(app.getOutputFormat());
            if(formatPos >= 0)
                spinner_format.setSelection(formatPos);
            // The ebook, vector and fixed-format branches pass true here; only the image branch
            // passes false.
            app.updateVisibility(true);
            // For free builds the buy button is shown in the ebook, image and default pdf
            // branches, but not in the vector branch.
            if(ConverterApp.isFree())
            {
                Button buy = view.findViewById(R.id.buy);
                buy.setVisibility(View.VISIBLE);
            }
        }

        else if(ConverterApp.getConverterType() != null && ConverterApp.getConverterType().equals("vector"))
        {
            formatNames = new String[] {
                    "AI",
                    "SVG",
                    "CGM",
                    "WMF",
                    "SK",
                    "SK1",
                    "PDF",
                    "PS",
                    "PLT"
            };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(rootView.getContext(),
                    android.R.layout.simple_spinner_item, formatNames);
            spinner_format.setAdapter(adapter);
            if(app.getOutputFormat() != null)
            {
                int pos;
                pos = adapter.getPosition(app.getOutputFormat());
                if(pos >= 0)
                    spinner_format.setSelection(pos);
            }
            app.updateVisibility(true);
        }

        else if(ConverterApp.getConverterType() != null && ConverterApp.getConverterType().equals("image"))
        {
            // The image formats come from the app's image settings rather than a fixed list; the
            // same position lookup restores the saved format.
            formatNames = app.getImageSettings().getFormats();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(rootView.getContext(),
                    android.R.layout.simple_spinner_item, formatNames);
            spinner_format.setAdapter(adapter);
            if(app.getOutputFormat() != null)
            {
                int pos;
                pos = adapter.getPosition(app.getOutputFormat());
                if(pos >= 0)
                    spinner_format.setSelection(pos);
            }
            app.updateVisibility(false);
            if(ConverterApp.isFree())
            {
                Button buy = view.findViewById(R.id.buy);
                buy.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(ConverterApp.getConverterType() != null)
            {
                switch(ConverterApp.getConverterType())
                {
                    // Each listed type stores its own output format, for example "txt" stores
                    // "txt"; any type not listed here stores "pdf" and may show the buy button.
                    case "txt":
                        app.setOutputFormat("txt");
                        break;
                    case "rtf":
                        app.setOutputFormat("rtf");
                        break;
                    case "doc":
                        app.setOutputFormat("doc");
                        break;
                    default:
                        app.setOutputFormat("pdf");
                        if(ConverterApp.isFree())
                        {
                            Button buy = view.findViewById(R.id.buy);
                            buy.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
            app.updateVisibility(true);

            // With one implied format there is nothing to pick, so the spinner and its label are
            // hidden.
            spinner_format.setVisibility(View.GONE);

            TextView sel_format = view.findViewById(R.id.textView1);
            sel_format.setVisibility(View.GONE);
        }

        // Attached in every branch, it replaces the app's output format with the name at the
        // chosen position in whichever formatNames array the branch set.
        spinner_format.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                app.setOutputFormat(formatNames[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

/**
 * Repeats the onStart refresh, so files picked or a destination chosen while the fragment was
 * paused show up when it returns.
 */
@Override
public void onResume() {
    super.onResume();
    if(app.getPickedFiles().size() > 0)
        convertButton.setEnabled(true);
    else
        convertButton.setEnabled(false);
    if(rootView != null && app != null) {
        ((TextView)rootView.findViewById(R.id.destDir)).setText(getString(R.string.save_to) + app.getDestination());
        if(ConverterApp.isFree()) {
            Button buy = rootView.findViewById(R.id.buy);
            if(buy != null)
                buy.setVisibility(View.VISIBLE);
        }
    }
}

    /**
     * Recomputes the convert button and destination label from the app, since both may have
     * changed while the fragment was not visible; app and convertButton must already be set by
     * onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(app.getPickedFiles().size() > 0)
            convertButton.setEnabled(true);
        else
            convertButton.setEnabled(false);
        if(rootView != null && app != null) {
            ((TextView)rootView.findViewById(R.id.destDir)).setText(getString(R.string.save_to) + app.getDestination());
            if(ConverterApp.isFree()) {
                Button buy = rootView.findViewById(R.id.buy);
                buy.setVisibility(View.VISIBLE);
            }
        }
    }
}
