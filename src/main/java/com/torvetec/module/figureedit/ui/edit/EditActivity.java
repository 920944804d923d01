/*
 * Runs a figure-editing screen: it takes an image uri and an optional model id from the launching
 * intent, loads the image behind a non-cancelable loading dialog, then lets the user pick a
 * background/foreground model from a horizontal list and export the composed bitmap. Every model
 * choice goes through selectModel into the selectedModel LiveData, whose observer redraws the
 * preview and refreshes the list's selection marks. VIP models first go through an unlock dialog
 * and a reward ad. onCreate, onStart, onStop, initViews, initListeners and onModelsLoaded all
 * return early while the input uri is missing, and within this class finishing goes through
 * finishWithCode.
 */
package com.torvetec.module.figureedit.ui.edit;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.Target;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigation.NavigationBarController;
import com.torvetec.module.common.dialog.LoadingDialog;
import com.torvetec.module.common.util.toast.ToastUtil;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.ojb.FigureModel;
import com.torvetec.module.figureedit.view.FigureLayout;
import com.torvetec.module.framework.base.presenter.IBasePresenter;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout;
import com.torvetec.module.framework.image.ImageLoader;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class EditActivity extends CommonActivity {

    /**
     * Main-looper handler used only to post and cancel delayedTask, so the delayed report runs on
     * the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 该页面的输入参数
     */
    private int mouldId = -1;
    /**
     * Stays null until initData reads a non-null extra; isInputMissing tests only this field, so
     * it gates most callbacks.
     */
    private Uri inputImageUri = null;
    /**
     * True only when launched through startEditPreUnlock; it makes onModelsLoaded ask the
     * presenter to prefetch the sorted figures.
     */
    private boolean preUnlock = false;

    /**
     * 视图代码
     */
    private FigureLayout figureLayout;
    private RecyclerView recyclerView;
    private MultiStateLayout multiStateLayout;
    private ModelAdapter adapter;

    /**
     * 当前选择的模板
     */
    private int selectedModelId = -1;
    /**
     * -1 is the "none" value for both pending and queued ids, as for selectedModelId, which
     * onModelChanged uses to detect the first selection.
     */
    private int pendingModelId = -1;
    private int queuedModelId = -1;

    private LoadingDialog loadingDialog;

    /**
     * setValue drops null and the instance already held, so observers fire only on a real change;
     * postValue also ends in this setValue on the main thread, so posted duplicates are dropped
     * too. For example, if getFigure returns the same instance for an already selected model, the
     * preview is not reloaded.
     */
    private MutableLiveData<FigureModel> selectedModel = new MutableLiveData<FigureModel>() {
        @Override
        public void setValue(FigureModel value) {
            setIfChanged(value);
        }

        // set if is diff
        public void setIfChanged(FigureModel value) {
            // Comparison is by reference, not equals.
            if (value != null && value != getValue()) {
                super.setValue(value);
            }
        }
    };

    /**
     * Set once the input bitmap is in the layout; runDelayedTask reports only after that.
     */
    private boolean figureAdded = false;// 延时上报，Cut UI 上报
    /**
     * Kept in a field so onStop can remove the same Runnable instance that onStart posted.
     */
    private Runnable delayedTask = this::runDelayedTask;

    /**
     * Time of the last accepted cancel/back or export tap, shared by confirmGiveUp and
     * exportFigure; -1 lets the first tap always pass.
     */
    private long lastActionTime = -1;


    public EditActivity() {
        super();
    }


    @Override
    public IBasePresenter providePresenter() {
        // Every presenter call in this class casts viewModel to EditPresenter, so the presenter in
        // use must be of that type.
        return createPresenter();
    }

    private void runDelayedTask() {
        // A second guard beside onStop's removeCallbacks: nothing is reported if the screen is no
        // longer started when the 1000 ms delay ends.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }

        if (figureAdded) {
            AnalyticsReporter.reportCutEdShow();// 算是展示 UI 的时间
        }
    }

    /**
     * Returns false without launching when uri is null; otherwise starts for result, and mouldId
     * -1 means no preset model.
     */
    public static boolean startEdit(Activity context, int mouldId, Uri uri, int requestCode) {
        if (null == uri) {
            return false;
        }

        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("mouldID", mouldId);
        intent.putExtra("key_input_image", uri);
        context.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Same as startEdit, but it also sets pre_unlock, which turns on the presenter prefetch once
     * models load.
     */
    public static boolean startEditPreUnlock(Activity context, int mouldId,
                                             Uri uri, int requestCode) {
        if (null == uri) {
            return false;
        }

        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("mouldID", mouldId);
        intent.putExtra("pre_unlock", true);
        intent.putExtra("key_input_image", uri);
        context.startActivityForResult(intent, requestCode);
        return true;
    }

    /**************************** Lifecycle ********************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing uri leaves nothing to load; initData answers that case with a toast and result
        // 13.
        if (isInputMissing()) {
            return;
        }

        loadFigure();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isInputMissing()) {
            return;
        }

        // Posts the show report one second after each start; onStop cancels it, so a start and
        // stop within that second send nothing from this path.
        mainHandler.postDelayed(delayedTask, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isInputMissing()) {
            return;
        }
        mainHandler.removeCallbacks(delayedTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 239 is the request code exportFigure passes to saveImage, so an OK result from that flow
        // ends this screen with result 10 and no back report.
        if (239 == requestCode
                    && Activity.RESULT_OK == resultCode) {
            finishWithCode(false, 10);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the image-load dialog is up; loadingDialog is set to null once the
        // bitmap arrives.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        confirmGiveUp();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_figure_edit;
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NONE;
    }

    @Override
    public void initData(Bundle bundle) {
        Intent intent = getIntent();
        // Missing extras fall back to -1 and false.
        mouldId = intent.getIntExtra("mouldID", -1);
        preUnlock = intent.getBooleanExtra("pre_unlock", false);
        inputImageUri = intent.getParcelableExtra("key_input_image");
        if (inputImageUri == null) {
            showToast(getString(R.string.unknown_uri));
            finishWithCode(false, 13);
        }
    }

    @Override
    public void initNavigationBar(NavigationBarController controller) {

    }

    @Override
    public void initViews() {

        if (isInputMissing()) {
            return;
        }

        // 图层
        figureLayout = findViewById(R.id.preview_container);
        // 加载效果
        multiStateLayout = findViewById(R.id.model_container);
        // 模板列表
        recyclerView = findViewById(R.id.model_list);
        LinearLayoutManager lm = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 11 dp converted to pixels, e.g. 22 px at density 2.
            private int edgeOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics());

            @Override
            public void getItemOffsets(Rect outRect,
                                       View view,
                                       RecyclerView recyclerView,
                                       RecyclerView.State state) {
                // First item gets the full edge on the left and half on the right, the last item
                // the reverse, and middle items half on both sides, so gaps between neighbours
                // equal one edge: with 22 px, the outer margins are 22 and the gaps are 11 + 11. A
                // single item matches the first branch, so its right side gets only half.
                int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                int lastPos = recyclerView.getAdapter().getItemCount() - 1;
                if (pos == 0) {
                    outRect.left = edgeOffset;
                    outRect.right = edgeOffset / 2;
                } else if (pos == lastPos) {
                    outRect.right = edgeOffset;
                    outRect.left = edgeOffset / 2;
                } else {
                    outRect.left = outRect.right = edgeOffset / 2;
                }
            }
        });
    }

    @Override
    public void initListeners() {

        if (isInputMissing()) {
            return;
        }

        ImageButton btnCancel = findViewById(R.id.edit_btn_cancel);
        ImageButton btnConfig = findViewById(R.id.edit_btn_config);

        btnCancel.setOnClickListener(this::onCancelClick);

        btnConfig.setOnClickListener(this::onConfigClick);

        // This activity is the lifecycle owner, so changes are delivered only while it is active.
        selectedModel.observe(this, this::onModelChanged);
    }

    private void onCancelClick(View view) {
        confirmGiveUp();
    }

    private void onConfigClick(View view) {
        exportFigure();
    }

    private void onModelChanged(FigureModel model) {
        if (model != null) {
            // The previous id lets only the very first selection scroll the list to the chosen
            // item; later taps keep the user's scroll position.
            int lastSelectedModelId = selectedModelId;
            selectedModelId = model.getId();
            showModel(model);
            if (adapter != null) {
                // Full refresh so that old and new rows rebind their selection marks against
                // selectedModelId.
                adapter.notifyDataSetChanged();
                if (lastSelectedModelId == -1) {
                    recyclerView.scrollToPosition(adapter.findPosition(model));
                }
            }
        }
    }

    /**************************** View *************************************/

    public EditPresenter createPresenter() {
        return new EditPresenter(this);
    }

    public void onModelsLoaded(List<FigureModel> figures) {

        if (isInputMissing()) {
            return;
        }

        // 重置状态和列表
        if (viewModel != null) {
            // Figures are sorted before the adapter, prefetch and default selection see them.
            figures = ((EditPresenter) viewModel).sortByTab(1, figures);
        }

        // Prefetch gets the already sorted list.
        if (preUnlock && viewModel != null) {
            ((EditPresenter) viewModel).prefetchFigures(figures);
        }

        multiStateLayout.switchState(1);

        // A second load reuses the adapter and swaps its list instead of replacing the adapter.
        if (null == adapter) {
            adapter = new ModelAdapter(figures);
            recyclerView.setAdapter(adapter);

        } else {
            adapter.models = figures;
            adapter.notifyDataSetChanged();
        }

        // A preset id wins, even a VIP one, which opens the unlock dialog; otherwise the first
        // non-VIP model in sorted order is chosen, and if every model is VIP nothing is selected.
        if (mouldId != -1) {
            selectModel(mouldId);

        } else {
            for (FigureModel model : figures) {
                if (!model.isVipOnly()) {
                    selectModel(model.getId());
                    break;
                }
            }
        }
    }

    /**************************** Model ************************************/

    public void finishEdit() {
        finishWithCode(true, 11);
    }

    /**
     * @return 是否缺少参数
     */
    private boolean isInputMissing() {
        return null == inputImageUri;
    }

    /**
     * The argument is a model id: callers pass mouldId, getId() and the
     * holder's bound id.
     */
    private void selectModel(int id) {
        // Ids that getFigure cannot resolve are ignored silently.
        FigureModel model = ((EditPresenter) viewModel).getFigure(id);
        if (model == null) {
            return;
        }

        // A VIP model is not applied yet. Its id waits in pendingModelId until the unlock
        // dialog confirms or is dismissed.
        if (model.isVipOnly()) {
            pendingModelId = id;
            ((EditPresenter) viewModel).showUnlockDialog(this::prepareModel)
                    .withDismissListener(this::onDialogDismissed);

        } else {
            selectedModel.postValue(model);
        }
    }

    /**
     * runWithRewardAd runs even when pendingModelId is -1, and then queuedModelId keeps whatever
     * it held before.
     */
    private void prepareModel() {
        if (pendingModelId != -1) {
            // Copies the id before the dismiss listener resets pendingModelId to -1, so the
            // reward-ad callback can still apply it.
            queuedModelId = pendingModelId;
        }
        ((EditPresenter) viewModel).runWithRewardAd(this::applyPendingModel);
    }

    private void applyPendingModel() {
        // Goes through selectModelById, which skips the VIP check and calls lock() on the model
        // before posting it.
        selectModelById(queuedModelId);
    }

    private void onDialogDismissed(DialogInterface di) {
        pendingModelId = -1;
    }

    /**************************** Utils ************************************/

    private void loadFigure() {
        // The show report is sent before the load starts, on each onCreate that has input.
        AnalyticsReporter.reportCutSdkShow();

        loadingDialog = new LoadingDialog();
        // Not cancelable, so the editor cannot be used before the bitmap arrives; onBackPressed
        // also ignores back meanwhile.
        loadingDialog.setCancelable(false);
        loadingDialog.show(this);

        ((EditPresenter) viewModel).loadImage(inputImageUri).observe(this, this::onFigureBitmapReady);
    }

    private void onFigureBitmapReady(Bitmap bitmap) {
        // A null bitmap means the load failed: finish with result 12. The dialog is closed in both
        // branches.
        if (bitmap == null) {
            finishWithCode(false, 12);
        } else {
            addFigure(bitmap);
        }

        loadingDialog.close();
        // Setting it to null lets onBackPressed handle back again.
        loadingDialog = null;
    }

    private void selectModelById(int id) {
        FigureModel model = ((EditPresenter) viewModel).getFigure(id);
        if (model != null) {
            model.lock();
            selectedModel.postValue(model);
            AnalyticsReporter.reportCutEdSourceSuccess(id);
        }
    }

    private void showModel(FigureModel model) {
        if (model == null) {
            return;
        }

        // Each layer is loaded at original size in ARGB_8888, or cleared when the model has none,
        // so a model without a layer does not keep the previous model's image.
        Object background = model.getBgUrl();
        if (null != background) {

            // 底图
            ImageLoader.with(this).load(background)
                    .override(Target.SIZE_ORIGINAL)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .into(figureLayout.getFigureBackground());

        } else {
            figureLayout.setFigureBackground(null);
        }


        Object foreground = model.getFgUrl();
        if (null != foreground) {

            // 前景图
            ImageLoader.with(this).load(foreground)
                    .override(Target.SIZE_ORIGINAL)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .into(figureLayout.getFigureForeground());

        } else {
            figureLayout.setFigureForeground(null);
        }


        figureLayout.resetFigureViews();
    }

    private void addFigure(Bitmap bitmap) {
        // Reports the show at once; runDelayedTask reports again if it fires after this.
        figureAdded = true;// 算是展示了 UI 吧
        figureLayout.addFigureView(bitmap);

        AnalyticsReporter.reportCutEdShow();// 算是展示 UI 的时间
    }

    // 点击返回和点击取消按钮需要做同样的事情，便是询问用户是否决定放弃修改
    private void confirmGiveUp() {

        // 连续点击过多拒绝响应
        long current = System.currentTimeMillis();
        // Taps within 500 ms of the last accepted tap are dropped: last accepted at 10 000 ms, a
        // tap at 10 400 is ignored and one at 10 501 goes through.
        if (current - lastActionTime <= 500) {
            return;
        }

        lastActionTime = current;

        ((EditPresenter) viewModel).createGiveUpDialog();
    }

    /**
     * Result codes used here are 10 after a saved result, 11 from finishEdit, 12 when the image
     * fails to load, and 13 for missing input or an unmeasured layout. Back analytics are sent
     * only when reportBack is true.
     */
    private void finishWithCode(boolean reportBack, int resultCode) {
        if (reportBack) {
            AnalyticsReporter.reportCutEdBack();
        }

        // No data intent; the caller gets only the numeric code.
        setResult(resultCode, null);
        finish();
    }

    private void exportFigure() {

        // 连续点击过多拒绝响应

        long current = System.currentTimeMillis();
        // Shares lastActionTime with confirmGiveUp, so an export within 500 ms of a cancel or back
        // is also ignored.
        if (current - lastActionTime <= 500) {
            return;
        }
        lastActionTime = current;

        int width = figureLayout.getWidth();
        int height = figureLayout.getHeight();
        // A zero size means the layout has no measured area to draw, so the screen ends with
        // result 13 instead of exporting.
        if (width == 0 || height == 0) {
            finishWithCode(false, 13);
            return;
        }

        final LoadingDialog dialog = new LoadingDialog();
        // A local dialog, not loadingDialog, so back is not blocked during export. The chain draws
        // the layout bitmap on the main thread, saveBitmap turns it into a uri, and doFinally
        // closes this dialog after success or error. Subscription is scheduled on the main looper,
        // so the report after it is sent before the export finishes, whatever the outcome.
        dialog.show(this);
        //拼接图片

        Single.just(figureLayout)
                .subscribeOn(AndroidSchedulers.mainThread())
                    .map(FigureLayout::getDrawBitmap)
                    .flatMap(this::saveFigure)
                .doFinally(dialog::close)
                .subscribe(new SingleObserver<Uri>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(Uri result) {
                        // Passes request code 239, which onActivityResult matches to end the
                        // screen.
                        saveResult(result);
                    }

                    private void saveResult(Uri uri) {
                        ((EditPresenter) EditActivity.this.viewModel).saveImage(uri, 239);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error shows the exception text for 2000 ms and leaves the screen
                        // open.
                        ToastUtil.show(getString(R.string.something_is_error)+e.toString(), 2000);
                    }

                });

        AnalyticsReporter.reportCutEdSure();
    }

    private SingleSource<Uri> saveFigure(Bitmap bitmap) throws Exception {
        // Any exception thrown here goes from flatMap to onError.
        return ((EditPresenter) viewModel).saveBitmap(bitmap);
    }

    public class ModelAdapter extends RecyclerView.Adapter<ModelAdapter.ModelViewHolder> {

        /**
         * Built once per adapter with a 2 dp radius and shared by all rows.
         */
        private RoundedCorners roundedTransform;
        private List<FigureModel> models;
        /**
         * One listener for every row; each row finds its holder through the view tag set in the
         * holder constructor.
         */
        private View.OnClickListener clickListener = this::onItemClick;

        ModelAdapter(List<FigureModel> models) {
            this.models = models;

            DisplayMetrics dm = getResources().getDisplayMetrics();
            this.roundedTransform = new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        }

        private void onItemClick(View view) {
            ModelViewHolder vh = (ModelViewHolder) view.getTag();
            // Uses the id from the last bind, not the adapter position.
            int id = vh.modelId;
            EditActivity.this.selectModel(id);

            AnalyticsReporter.reportCutEdSourceAction(id);
        }

        @Override
        public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_figure_moulds_edit,
                    parent, false);
            view.setOnClickListener(clickListener);
            return new ModelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ModelViewHolder holder, int position) {
            FigureModel model = models.get(position);
            holder.bind(EditActivity.this.context, model);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return models == null ? 0 : models.size();
        }

        int findPosition(FigureModel model) {
            // A missing model or null list gives position 0, so the first-selection scroll lands
            // on the first row; contains and indexOf compare with equals.
            if (models == null || !models.contains(model)) {
                return 0;
            } else {
                return models.indexOf(model);
            }
        }

        public class ModelViewHolder extends RecyclerView.ViewHolder {

            int modelId = -1;
            ImageView previewImage;
            ImageView vipMark;
            View selectMark;

            ModelViewHolder(View itemView) {
                super(itemView);
                previewImage = itemView.findViewById(R.id.iv_preview);
                vipMark = itemView.findViewById(R.id.iv_vip_mark);
                selectMark = itemView.findViewById(R.id.v_select_mark);
                itemView.setTag(this);
            }

            void bind(Context context, FigureModel model) {
                this.modelId = model.getId();
                // The mark reflects selectedModelId at bind time, which is why onModelChanged must
                // notify the adapter.
                this.selectMark.setVisibility(model.getId() == selectedModelId ? View.VISIBLE : View.GONE);
                this.vipMark.setVisibility(model.isVipOnly() ? View.VISIBLE : View.GONE);
                ImageLoader.with(context).load(model.getIconUrl())
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .transforms(new Transformation[]{new CenterCrop(), roundedTransform})
                        .dontAnimate()
                        .into(previewImage);
            }
        }
    }
}
