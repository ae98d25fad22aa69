/*
 * Shows a form for a new car profile (brand, model, licence plate, fuel type and a default-profile
 * star) and saves it through ProfilesAdapter. onAttach keeps the host activity, which must be both
 * an ActionBarActivity and a TabManipulatable. onCreateView builds the form; when no profiles are
 * stored it locks the star on and tells the host once. The submit button runs validateForm and
 * then submit, which rejects a plate already stored and inserts the profile. After the insert,
 * submit replaces this fragment with AllCars in the profiles tab stack. onConfigurationChanged
 * copies the field values aside, rebuilds the view and writes them back.
 */
package com.prirovo.android.cartask.fragments.carprofiletab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.database.adapters.FuelTypesAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.interfaces.TabManipulatable;
import com.prirovo.android.cartask.models.Profile;
import com.prirovo.android.cartask.utils.SingleSelectDialogSpinner;

import java.util.ArrayList;

public class NewCar extends BaseFragment
{
    private EditText brand;
    private EditText model;
    private EditText licencePlate;
    private SingleSelectDialogSpinner fueltypeSpinner;
    private ImageButton favouriteButton;
    private ImageButton removeButton;

    private String delimiter;
    private final String TAG = "DatePicker";
    /**
     * Decides whether the new profile is stored as the default one; favouriteListener toggles it,
     * and onCreateView forces it true when no profile exists yet.
     */
    private boolean isDeafult = false;
    /**
     * Set by the plate search in submit and read right after it in the same call.
     */
    private boolean licenceplateMatch = false;
    private boolean tabletSize = false;
    /**
     * Keeps the first-profile dialog and the onDeleteLastProfile call to one time per fragment
     * instance, even though onConfigurationChanged runs onCreateView again.
     */
    private boolean FIRST_BOOT_FLAG = true;

    private ActionBar actionBar;
    private ActionBarActivity activity;
     TabManipulatable tabManipulatable;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Both casts throw ClassCastException if the host activity lacks either type.
        this.activity = ((ActionBarActivity)activity);
        tabManipulatable=(TabManipulatable)activity;
        actionBar = this.activity.getSupportActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;
        view=inflater.inflate(R.layout.carprofile_new, container, false);

        tabletSize = getResources().getBoolean(R.bool.isTablet);
        delimiter = getString(R.string.delimiter);
        brand = (EditText)view.findViewById(R.id.brand);
        model = (EditText)view.findViewById(R.id.model);
        licencePlate = (EditText)view.findViewById(R.id.licenceplate);;
        favouriteButton = (ImageButton)view.findViewById(R.id.favouriteProfile);
        favouriteButton.setOnClickListener(favouriteListener);
        favouriteButton.setImageResource(R.drawable.star_ico_edit);
        removeButton = (ImageButton)view.findViewById(R.id.deleteProfile);
        removeButton.setVisibility(View.GONE);

        ProfilesAdapter profilesAdapter=new ProfilesAdapter(getActivity());
        ArrayList<Profile> allProfilesArr = profilesAdapter.getProfiles();
        // A null list is taken to mean no profiles are stored, so this first profile must be the
        // default: the star is shown selected and disabled so it can't be turned off.
        if(allProfilesArr==null) {
            favouriteButton.setImageResource(R.drawable.star_ico_edit_selected);
            favouriteButton.setEnabled(false);
            favouriteButton.setClickable(false);
            isDeafult=true;
            if(FIRST_BOOT_FLAG) {
                tabManipulatable.onDeleteLastProfile();
                createHelpAlertDialog(getActivity(),
                        getString(R.string.information), getString(R.string.first_profile_message));
                FIRST_BOOT_FLAG=false;
            }

        }else {

            favouriteButton.setEnabled(true);
            favouriteButton.setClickable(true);
        }

        fueltypeSpinner = (SingleSelectDialogSpinner)view.findViewById(R.id.fueltype);
        fueltypeSpinner.setSelected(true);

        Button submit = (Button)view.findViewById(R.id.submit);
        Button clear = (Button)view.findViewById(R.id.clear);

        clear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clear();
            }
        });

        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (validateForm())
                    submit();
            }
        });

        FuelTypesAdapter fuelTypesAdapter=new FuelTypesAdapter(getActivity());
        ArrayList<String> fueltypesArr=(ArrayList<String>) fuelTypesAdapter.getFuelTypes();
        fueltypeSpinner.init(fueltypesArr,getActivity(),0);

        // With no container the inflated view is dropped and null returned, but every field above
        // has already been bound to the discarded widgets.
        if (container == null) {
            view = null;
        }
        return view;
    }

    //==============LISTENERS==============//

    View.OnClickListener favouriteListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Toggles the flag and swaps the star image to match, so the icon always shows what
            // submit will store.
            if (isDeafult == false) {
                isDeafult = true;
                favouriteButton.setImageResource(R.drawable.star_ico_edit_selected);
            }
            else {
                isDeafult = false;
                favouriteButton.setImageResource(R.drawable.star_ico_edit);
            }
        }
    };

    //==============PRIVATE METHODS==============//

    private void clear()
    {
        brand.setText("");
        brand.setHint("");
        model.setText("");
        model.setHint("");
        licencePlate.setText("");
        licencePlate.setHint("");
        fueltypeSpinner.setSelection(0);
    }

    @SuppressLint("SimpleDateFormat")
    private void submit()
    {
        // If the insert throws, an error is shown and the form stays as it is.
        long id = -1;
        // Cleared on every call so a match from an earlier submit can't block this one.
        licenceplateMatch = false;

        String brandStr =brand.getText().toString().trim();
        String modelStr =model.getText().toString().trim();
        String licencePlateStr = licencePlate.getText().toString().trim();
        // Snapshot of the flag taken before the insert so the stored value matches what the star
        // showed at submit time.
        boolean isDefault = isDeafult;

        ProfilesAdapter profilesAdapter=new ProfilesAdapter(getActivity());
        ArrayList<Profile> allProfilesArr = profilesAdapter.getProfiles();
        String tempLicencePlate;
        Profile temp;
        if(allProfilesArr != null && allProfilesArr.size() > 0)
        {
            for(int i = 0; i < allProfilesArr.size(); ++i)
            {
                temp = allProfilesArr.get(i);
                tempLicencePlate = temp.getLicensePlate();
                // The comparison ignores case on the trimmed input, so typing "ab 123" is rejected
                // when "AB 123" is already stored.
                if(tempLicencePlate.equalsIgnoreCase(licencePlateStr))
                {
                    licenceplateMatch = true;
                    break;
                }
            }
        }
        if(licenceplateMatch)
        {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.error)
                    .setMessage(R.string.car_licence_exist)
                    .setPositiveButton(R.string.Ok, null)
                    .show();

            licencePlate.requestFocus();
        }
        else
        {
            try
            {

                String fuelType=fueltypeSpinner.getSelectedItem().toString();
                int defaultProfile=0;
                if(isDefault){
                    // Only one profile may be the default, so every existing one is cleared before
                    // this one is inserted with 1.
                    profilesAdapter.clearDefaultValueForAllProfiles();
                    defaultProfile=1;
                }

                id= profilesAdapter.insertProfile(getActivity()
                        ,brandStr
                        ,defaultProfile
                        ,modelStr
                        ,licencePlateStr
                        ,fuelType
                        ,0L);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                alert(R.string.error);
                return;
            }

            Toast.makeText(getActivity(), R.string.record_added, Toast.LENGTH_SHORT).show();
            clear();

            // The profiles tab stack is emptied first so that, after the push below, AllCars is
            // its only entry.
            clearFragmentsFromStack(getString(R.string.main_tab_profiles));
            // Exactly one stored profile right after a successful insert means this was the first
            // one; for example an empty list before and a size of 1 now makes the host call
            // onAddFirstProfile.
            if(id!=0 && profilesAdapter.getProfiles().size()==1){
                tabManipulatable.onAddFirstProfile();
            }

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment allCars = new AllCars();
            ft.replace(R.id.car_fragment,allCars);

            // Recorded in the tab stack before commit, so the stack already lists AllCars when the
            // transaction runs.
            pushFragmentToStack(getString(R.string.main_tab_profiles),allCars);
            ft.commit();


        }
    }

    /**
     * Checks brand, then model, then plate, and stops at the first one that is empty after
     * trimming: it shows that field's message and moves focus there. Input of only spaces, such as
     * "   ", counts as empty.
     */
    private boolean validateForm()
    {
        boolean valid = false;

        if(brand.getText().toString().trim().equals(""))
        {
            alert(R.string.enter_brand);
            brand.requestFocus();
        }

        else if(model.getText().toString().trim().equals(""))
        {
            alert(R.string.enter_model);
            model.requestFocus();
        }

        else if(licencePlate.getText().toString().trim().equals(""))
        {
            alert(R.string.enter_licence_plate);
            licencePlate.requestFocus();
        }
        else
            valid = true;
        return valid;
    }

    /**
     * Shows an error dialog whose message is the given string resource, with one OK button that
     * only closes it.
     */
    private void alert(int ID)
    {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error)
                .setMessage(ID)
                .setPositiveButton(R.string.Ok, null)
                .show();
    }

    public Context getContext()
    {
        return getActivity();
    }

    @Override
    public void onUpdate()
    {

    }
    //===========resets layout after orientation chage

    @Override
    public void onConfigurationChanged (Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        // The Bundle is only a local holder; nothing is passed to the system, so the values live
        // only for this call.
        Bundle editorState = new Bundle();
        editorState.putString("brand", brand.getText().toString());
        editorState.putString("model", model.getText().toString());
        editorState.putString("plate", licencePlate.getText().toString());
        editorState.putInt("fuelType", fueltypeSpinner.getSelectedItemPosition());
        editorState.putBoolean("default", isDeafult);
        if(activity.getCurrentFocus() != null){
            editorState.putInt("focus", activity.getCurrentFocus().getId());
        }else{
            editorState.putInt("focus", -1);
        }

        ViewGroup newView = (ViewGroup)getView();
        // The current root keeps its place; its children are replaced by a fresh layout, and
        // onCreateView rebinds every field to the new widgets, so the writes below go to the new
        // ones.
        newView.removeAllViews();
        newView.addView(onCreateView (getLayoutInflater(null), (ViewGroup)getView(), null));
        brand.setText(editorState.getString("brand"));
        model.setText(editorState.getString("model"));
        licencePlate.setText(editorState.getString("plate"));
        fueltypeSpinner.setSelection(editorState.getInt("fuelType"));
        // onCreateView resets the star to unselected unless no profiles exist, so the saved flag
        // is used to show it selected again.
        if(editorState.getBoolean("default")){
            favouriteButton.setImageResource(R.drawable.star_ico_edit_selected);
        }
        // -1 is the value stored when no view had focus, so focus is only restored when a view had
        // it.
        if(editorState.getInt("focus") != -1){
            activity.findViewById(editorState.getInt("focus")).requestFocus();
        }
    }
}
