/*
 * Builds the container view for the account screens and adds each of the five shared screen
 * fragments to main_containerFrg1 only if it is not already added, with only signupFragment left
 * visible. It then picks the screen to show: profileFragment when AppSession.loginState is "T",
 * otherwise the remembered currentFragment, with loginFragment as the fallback. loginState and
 * firstRun go into the instance-state bundle and are restored from it, so a recreated view picks
 * the same screen. Other fragments switch screens by hiding currentFragment through
 * fragmentManager, showing their target and then assigning currentFragment themselves, so the next
 * switch hides the right one.
 */
package com.telralio.app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telralio.app.R;
import com.telralio.app.Utils.AppSession;

/**
 * Hosts the account screens (signup, login, profile, activation code and forgot password) in
 * main_containerFrg1 and switches between them with hide and show. The fields are static so the
 * other fragments switch screens through them directly.
 */
public class MainFragment extends Fragment {

    /**
     * Assigned from the host activity on every onCreateView; other fragments read it to switch
     * screens, so this view must be created before they do.
     */
    public static FragmentManager fragmentManager;
    /**
     * These instances are created once at class load and outlive any one MainFragment; their
     * isAdded() state decides whether onCreateView adds them again.
     */
    public static Fragment loginFragment = new LoginFragment();
    public static Fragment signupFragment = new SignupFragment();
    public static Fragment profileFragment = new ProfileFragment();
    /**
     * The screen the switch logic treats as visible. It is null until the first onCreateView,
     * which sets it to loginFragment or profileFragment.
     */
    public static Fragment currentFragment;
    public static Fragment encodeFragment = new EncodeFragment();
    public static Fragment forgotPasswordFragment = new ForgotPasswordFragment();

    String keyFirstRun = "SaveFirstRunFr1" + "FirstRunFr1";
    String keyLoginState = "SaveLoginState";
    boolean firstRun = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_1,container,false);
        // getActivity() is non-null here because onCreateView runs while the fragment is attached.
        fragmentManager = getActivity().getSupportFragmentManager();

        // The restored loginState overwrites AppSession's value, so the screen chosen below
        // follows the saved state rather than whatever the static field holds now.
        if (savedInstanceState != null){
            firstRun = savedInstanceState.getBoolean(keyFirstRun);
            AppSession.loginState = savedInstanceState.getString(keyLoginState);
        }

        // Starts as the previously current screen; if signupFragment is newly added in this call
        // it is the visible one, so it becomes what the switch below hides.
        Fragment shownFragment = currentFragment;
        // The isAdded checks stop a recreated view from adding the same fragment twice. Each add
        // is its own commit, and commits are queued and run in the order made.
        if(!signupFragment.isAdded()){
            shownFragment = signupFragment;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.main_containerFrg1, signupFragment, "1");
            fragmentTransaction.show(signupFragment);
            fragmentTransaction.commit();
        }
        if(!loginFragment.isAdded()){
            FragmentTransaction fragmentTransaction1 = fragmentManager.beginTransaction();
            fragmentTransaction1.add(R.id.main_containerFrg1, loginFragment, "2");
            fragmentTransaction1.hide(loginFragment);
            fragmentTransaction1.commit();
        }
        if(!profileFragment.isAdded()){
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.main_containerFrg1, profileFragment, "3");
            fragmentTransaction.hide(profileFragment);
            fragmentTransaction.commit();
        }
        if(!encodeFragment.isAdded()){
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.main_containerFrg1, encodeFragment, "4");
            fragmentTransaction.hide(encodeFragment);
            fragmentTransaction.commit();
        }
        if(!forgotPasswordFragment.isAdded()){
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.main_containerFrg1, forgotPasswordFragment, "5");
            fragmentTransaction.hide(forgotPasswordFragment);
            fragmentTransaction.commit();
        }

        // Set after the adds and saved in onSaveInstanceState.
        firstRun = false; //first run fragments in this activity

        // Defaulting null to "F" lets the equals test below run without a null check.
        if (AppSession.loginState == null){
            AppSession.loginState = "F";
        }
        // A logged-in session always overrides the remembered screen.
        if (AppSession.loginState.equals("T")){
            currentFragment = profileFragment;
        }
        // Example: on first launch loginState is "F" and currentFragment is null, so it becomes
        // loginFragment; shownFragment is signupFragment, so signup is hidden and login is shown.
        if (currentFragment == null || currentFragment == loginFragment){
            currentFragment = loginFragment;
        }

        // Each branch hides the screen shown before and shows the selected one.
        if (currentFragment == profileFragment){
            try {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Any exception from building or committing the transaction is printed and the
                // visible screen is left unchanged.
                fragmentTransaction.hide(shownFragment);
                fragmentTransaction.show(profileFragment);
                fragmentTransaction.commit();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (currentFragment == signupFragment){
            try {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.hide(shownFragment);
                fragmentTransaction.show(signupFragment);
                fragmentTransaction.commit();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            if (currentFragment == loginFragment){
                try{
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.hide(shownFragment);
                    fragmentTransaction.show(loginFragment);
                    fragmentTransaction.commit();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(keyFirstRun, firstRun);
        // Saving loginState here lets onCreateView restore it into AppSession when the view is
        // recreated.
        outState.putString(keyLoginState, AppSession.loginState);
        Log.d("fodspoi", "save ::::FirstRunFr1: " + firstRun);
    }
}
