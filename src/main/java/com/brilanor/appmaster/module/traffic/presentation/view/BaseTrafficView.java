/*
 * Builds a LinearLayout screen that sets up an optional toolbar and then subclass content once
 * inflation finishes. It forwards each lifecycle callback from its host to the presenter the
 * subclass returns. Back handling goes first to the subclass's handleBackPress, and the toolbar
 * button falls back to the hosting Activity's back action only when that returns false. A detached
 * flag records removal from the window, and isDetached reports it.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.traffic.presentation.contract.BaseContract;
import com.brilanor.appmaster.module.traffic.presentation.view.activity.NavigateFragmentListener;

public abstract class BaseTrafficView extends LinearLayout implements BaseContract.BaseView{
    protected NavigateFragmentListener navigateListener;
    /**
     * Set to true once in onDetachedFromWindow and never reset here, so a view attached again
     * still reports detached.
     */
    protected boolean detached = false;

    protected Toolbar toolbar;
    public BaseTrafficView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views from XML exist only after inflation finishes, so the findViewById lookups in
        // initToolbar and subclass initContent must run here rather than in the constructor.
        initViews();
    }

    private void initViews() {
       initToolbar();
        initContent();
    }

    @Override
    public void setNavigateFragmentListener(NavigateFragmentListener navigateListener){
        this.navigateListener = navigateListener;
    }


    private void initToolbar(){
        toolbar = (Toolbar)findViewById(R.id.appbar);
        // A layout without an appbar view leaves toolbar null and skips setup, so
        // getTitleResourceId is never called for it.
        if(toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.title_back);
            toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.text_white));
            toolbar.setTitle(getTitleResourceId());
            toolbar.setNavigationOnClickListener(this::onBackClick);
        }
    }


    /**
     * The subclass gets the first chance at the back action. The Activity cast requires the view
     * to be inflated with an Activity context, or it throws ClassCastException.
     */
    void onBackClick(View view) {
        if(!handleBackPress()) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    @Override
    public void onCreate() {
        getTrafficPresenter().onCreate();
    }

    @Override
    public void onStart() {
        getTrafficPresenter().onStart();
    }

    @Override
    public final boolean onBackPressed() {
        return handleBackPress();
    }

    @Override
    public void onResume() {
        getTrafficPresenter().onResume();
    }

    @Override
    public void onPause() {
        getTrafficPresenter().onPause();
    }


    @Override
    public void onStop() {
        getTrafficPresenter().onStop();
    }

    @Override
    public void onDestroyView() {
        getTrafficPresenter().onDestroyView();
    }

    @Override
    public void onDestroy() {
        getTrafficPresenter().onDestroy();

    }

    @Override
    public void onShown() {
        getTrafficPresenter().onShown();
    }

    @Override
    public void onHidden() {
        getTrafficPresenter().onHidden();
    }

    @Override
    public boolean isDetached() {
        return detached;
    }

    protected abstract void initContent();

    protected abstract int getTitleResourceId();
    /**
     * Return true when the back action was consumed; false lets the toolbar click fall through to
     * Activity.onBackPressed.
     */
    protected abstract boolean handleBackPress();
    /**
     * Every lifecycle forwarder dereferences this without a null check, so it must return a
     * presenter before any lifecycle call.
     */
    public abstract BaseContract.BasePresenter getTrafficPresenter();

}
