/*
 * Binds a FragmentDaojishi to the views of its inflated layout. The constructor looks up each view
 * by id in source, casts it to the widget type the fragment expects and stores it in the
 * fragment's field. It also routes clicks from six of those views to the fragment's single
 * onViewClicked method. It keeps its own references to those six clickable views so that unbind
 * can detach their listeners after the fragment's fields have been nulled. The constructor runs
 * once on a layout holding every listed id, and unbind may then be called once.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;
import et.song.app.yu.op.widget.view.CircleSeekBar;

public class FragmentDaojishi_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; unbind sets it to null, which is how a second unbind call is
     * detected.
     */
    private FragmentDaojishi target;
    /**
     * These six View fields are kept apart from the fragment's fields because unbind clears the
     * fragment's fields before it removes the listeners.
     */
    private View backButtonView;

    private View addToggleButtonView;

    private View homepageToggleButtonView;

    private View myToggleButtonView;

    private View toggleOnOffView;

    private View buttonSaveView;

    /**
     * Each required lookup throws an exception naming the field if source has no view with that
     * id. The cast throws if the view is not of the expected type.
     */
    public FragmentDaojishi_ViewBinding(final FragmentDaojishi target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onViewClicked'");
        target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Button.class);
        backButtonView = view;
        // Every clickable view gets its own listener but calls the same onViewClicked, so the
        // fragment must tell them apart by the clicked view's id. The debouncing listener ignores
        // further clicks on any such listener until the first one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // titleText is bound for display only: it gets no listener and no stored View.
        target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.addToggleButton, "field 'addToggleButton' and method 'onViewClicked'");
        target.addToggleButton = Utils.castView(view, R.id.addToggleButton, "field 'addToggleButton'", ToggleButton.class);
        addToggleButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.homepageToggleButton, "field 'homepageToggleButton' and method 'onViewClicked'");
        target.homepageToggleButton = Utils.castView(view, R.id.homepageToggleButton, "field 'homepageToggleButton'", ToggleButton.class);
        homepageToggleButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.myToggleButton, "field 'myToggleButton' and method 'onViewClicked'");
        target.myToggleButton = Utils.castView(view, R.id.myToggleButton, "field 'myToggleButton'", ToggleButton.class);
        myToggleButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // circleSeekBar and seekbarMinute get no listeners here, so the fragment must attach any
        // change listeners itself.
        target.circleSeekBar = Utils.findRequiredViewAsType(source, R.id.circleSeekBar, "field 'circleSeekBar'", CircleSeekBar.class);
        target.seekbarMinute = Utils.findRequiredViewAsType(source, R.id.seekbarMinute, "field 'seekbarMinute'", SeekBar.class);
        view = Utils.findRequiredView(source, R.id.toggleOnOff, "field 'toggleOnOff' and method 'onViewClicked'");
        target.toggleOnOff = Utils.castView(view, R.id.toggleOnOff, "field 'toggleOnOff'", ToggleButton.class);
        toggleOnOffView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.buttonSave, "field 'buttonSave' and method 'onViewClicked'");
        target.buttonSave = Utils.castView(view, R.id.buttonSave, "field 'buttonSave'", Button.class);
        buttonSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The layout id base_layout maps to the field baseLayout; renaming either side breaks this
        // lookup.
        target.baseLayout = Utils.findRequiredViewAsType(source, R.id.base_layout, "field 'baseLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // Reads the field into a local so it can be checked and then cleared before the fragment's
        // fields are nulled.
        FragmentDaojishi target = this.target;
        // A second unbind fails here with a clear message instead of a NullPointerException
        // further down.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backButton = null;
        target.titleText = null;
        target.addToggleButton = null;
        target.homepageToggleButton = null;
        target.myToggleButton = null;
        target.circleSeekBar = null;
        target.seekbarMinute = null;
        target.toggleOnOff = null;
        target.buttonSave = null;
        target.baseLayout = null;

        // Removing each listener stops the views from holding the anonymous listeners, which reach
        // the fragment through the captured target.
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        addToggleButtonView.setOnClickListener(null);
        addToggleButtonView = null;
        homepageToggleButtonView.setOnClickListener(null);
        homepageToggleButtonView = null;
        myToggleButtonView.setOnClickListener(null);
        myToggleButtonView = null;
        toggleOnOffView.setOnClickListener(null);
        toggleOnOffView = null;
        buttonSaveView.setOnClickListener(null);
        buttonSaveView = null;
    }
}
