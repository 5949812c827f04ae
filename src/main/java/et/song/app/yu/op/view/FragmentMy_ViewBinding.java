/*
 * Binds the views of the FragmentMy screen to the fragment's fields and wires their clicks to its
 * onViewClicked methods. The back button calls the no-argument overload. The head image, four
 * ButtonView buttons, the ToggleButton, the exit button and six LinearLayout rows all call
 * onViewClicked(View) with the tapped view, so the fragment tells those thirteen apart by id.
 * titleText, nameTextView and pb are only looked up. The constructor must finish before the
 * fragment reads its fields, and unbind undoes everything exactly once.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;
import et.song.app.yu.op.widget.button.ButtonView;
import et.song.app.yu.op.widget.image.CircleImageView;

public class FragmentMy_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses the null to reject a second call with
   * IllegalStateException.
   */
  private FragmentMy target;

  /**
   * Each of these fourteen fields keeps a view that received a click listener, so that unbind can
   * remove the listener later. Views bound without a listener have no such field.
   */
  private View backButtonView;
  private View headImageViewView;
  private View saoyisaoButtonView;
  private View shareButtonView;
  private View yuyanxuanzeButtonView;
  private View yinxiaoshezhiButtonView;
  private View bangzhuyufankuiButtonView;
  private View exitButtonView;
  private View yuyanxuanzeLLView;
  private View yixiaoshezhiLLView;
  private View bangzhuyufankuiLLView;
  private View aboutLLView;
  private View gengxinjianceLLView;
  private View saoyisaoLLView;

  public FragmentMy_ViewBinding(final FragmentMy target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType combines lookup and cast, and throws if titleText is missing from
    // source or is not a TextView.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onViewClicked'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Button.class);
    backButtonView = view;
    // Unlike every other listener here, this one calls onViewClicked with no argument, so the back
    // button skips the fragment's view-based dispatch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.headImageView, "field 'headImageView' and method 'onViewClicked'");
    // The head image must be a CircleImageView; castView throws an IllegalStateException naming
    // the field when the layout uses another class.
    target.headImageView = Utils.castView(view, R.id.headImageView, "field 'headImageView'", CircleImageView.class);
    headImageViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.saoyisaoButton, "field 'saoyisaoButton' and method 'onViewClicked'");
    // These rows are the custom ButtonView class, so the layout must declare exactly that class
    // for the cast to pass.
    target.saoyisaoButton = Utils.castView(view, R.id.saoyisaoButton, "field 'saoyisaoButton'", ButtonView.class);
    saoyisaoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.shareButton, "field 'shareButton' and method 'onViewClicked'");
    target.shareButton = Utils.castView(view, R.id.shareButton, "field 'shareButton'", ButtonView.class);
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.yuyanxuanzeButton, "field 'yuyanxuanzeButton' and method 'onViewClicked'");
    target.yuyanxuanzeButton = Utils.castView(view, R.id.yuyanxuanzeButton, "field 'yuyanxuanzeButton'", ButtonView.class);
    yuyanxuanzeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.yinxiaoshezhiButton, "field 'yinxiaoshezhiButton' and method 'onViewClicked'");
    // A ToggleButton flips its checked state as part of performing the click, before this listener
    // runs, so onViewClicked sees the new state.
    target.yinxiaoshezhiButton = Utils.castView(view, R.id.yinxiaoshezhiButton, "field 'yinxiaoshezhiButton'", ToggleButton.class);
    yinxiaoshezhiButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bangzhuyufankuiButton, "field 'bangzhuyufankuiButton' and method 'onViewClicked'");
    target.bangzhuyufankuiButton = Utils.castView(view, R.id.bangzhuyufankuiButton, "field 'bangzhuyufankuiButton'", ButtonView.class);
    bangzhuyufankuiButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.exitButton, "field 'exitButton' and method 'onViewClicked'");
    // The exit button is a plain Button and follows the same view-passing pattern as the rows.
    target.exitButton = Utils.castView(view, R.id.exitButton, "field 'exitButton'", Button.class);
    exitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.yuyanxuanzeLL, "field 'yuyanxuanzeLL' and method 'onViewClicked'");
    // Rows and buttons are separate views with separate listeners, so onViewClicked is handed
    // whichever one was tapped, each with its own id.
    target.yuyanxuanzeLL = Utils.castView(view, R.id.yuyanxuanzeLL, "field 'yuyanxuanzeLL'", LinearLayout.class);
    yuyanxuanzeLLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.yixiaoshezhiLL, "field 'yixiaoshezhiLL' and method 'onViewClicked'");
    target.yixiaoshezhiLL = Utils.castView(view, R.id.yixiaoshezhiLL, "field 'yixiaoshezhiLL'", LinearLayout.class);
    yixiaoshezhiLLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bangzhuyufankuiLL, "field 'bangzhuyufankuiLL' and method 'onViewClicked'");
    target.bangzhuyufankuiLL = Utils.castView(view, R.id.bangzhuyufankuiLL, "field 'bangzhuyufankuiLL'", LinearLayout.class);
    bangzhuyufankuiLLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.aboutLL, "field 'aboutLL' and method 'onViewClicked'");
    target.aboutLL = Utils.castView(view, R.id.aboutLL, "field 'aboutLL'", LinearLayout.class);
    aboutLLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.gengxinjianceLL, "field 'gengxinjianceLL' and method 'onViewClicked'");
    target.gengxinjianceLL = Utils.castView(view, R.id.gengxinjianceLL, "field 'gengxinjianceLL'", LinearLayout.class);
    gengxinjianceLLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.saoyisaoLL, "field 'saoyisaoLL' and method 'onViewClicked'");
    target.saoyisaoLL = Utils.castView(view, R.id.saoyisaoLL, "field 'saoyisaoLL'", LinearLayout.class);
    saoyisaoLLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Found and cast with no click listener, so unbind only nulls the field.
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FragmentMy target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before anything else, so an exception further down still leaves the binding
    // marked as cleared.
    this.target = null;

    // All seventeen bound fields on the fragment become null here, so any fragment code that runs
    // after unbind and reads them must handle null.
    target.titleText = null;
    target.backButton = null;
    target.headImageView = null;
    target.nameTextView = null;
    target.saoyisaoButton = null;
    target.shareButton = null;
    target.yuyanxuanzeButton = null;
    target.yinxiaoshezhiButton = null;
    target.bangzhuyufankuiButton = null;
    target.exitButton = null;
    target.yuyanxuanzeLL = null;
    target.yixiaoshezhiLL = null;
    target.bangzhuyufankuiLL = null;
    target.aboutLL = null;
    target.gengxinjianceLL = null;
    target.saoyisaoLL = null;
    target.pb = null;

    // Removing each listener drops the view's reference to an anonymous listener that captures
    // target, so the views no longer keep the fragment reachable. The view fields are then nulled
    // as well.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    headImageViewView.setOnClickListener(null);
    headImageViewView = null;
    saoyisaoButtonView.setOnClickListener(null);
    saoyisaoButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    yuyanxuanzeButtonView.setOnClickListener(null);
    yuyanxuanzeButtonView = null;
    yinxiaoshezhiButtonView.setOnClickListener(null);
    yinxiaoshezhiButtonView = null;
    bangzhuyufankuiButtonView.setOnClickListener(null);
    bangzhuyufankuiButtonView = null;
    exitButtonView.setOnClickListener(null);
    exitButtonView = null;
    yuyanxuanzeLLView.setOnClickListener(null);
    yuyanxuanzeLLView = null;
    yixiaoshezhiLLView.setOnClickListener(null);
    yixiaoshezhiLLView = null;
    bangzhuyufankuiLLView.setOnClickListener(null);
    bangzhuyufankuiLLView = null;
    aboutLLView.setOnClickListener(null);
    aboutLLView = null;
    gengxinjianceLLView.setOnClickListener(null);
    gengxinjianceLLView = null;
    saoyisaoLLView.setOnClickListener(null);
    saoyisaoLLView = null;
  }
}
