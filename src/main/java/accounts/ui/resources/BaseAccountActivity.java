/*
 * Hosts a stack of pages inside one content FrameLayout, each a BasePage whose presenters come
 * from its PageRegistry annotation. onCreate registers page classes, builds shared state, then
 * opens the first page with history cleared. jumpTo pushes a page and slides it in from the right;
 * handleBackResult pops one, rebuilds the page beneath and slides it back, or finishes the
 * activity on the last page. The stack and four maps share one page key and are updated together.
 * Presenters get onCreate and onStart when a page opens, onStop when covered, and onStop then
 * onDestroy when removed.
 */
package accounts.ui.resources;

import accounts.dialog.error.CountryInfoStore;
import accounts.dialog.error.CustomDialogManager;
import accounts.dialog.error.ErrorDialogs;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import account.ui.view.DialogView;
import account.ui.view.InputValidator;
import account.ui.view.SelectDialogView;
import account.ui.view.TitleBarView;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import ui.skin.SkinLayoutFactory;
import ui.skin.SkinUtils;
import app.model.TokenInfo;
import app.request.RequestConfig;
import app.resources.AssetsReader;
import app.support.result.ActivityResultDispatcher;
import com.qihoo360.accounts.ui.base.p.BasePresenter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 页面框架基类，接入方需要重载以下几个方法： {@link #initPages()}<br>初始化页面，
 * {@link #createJumper()}<br>提供页面跳转实列
 */
public abstract class BaseAccountActivity extends Activity {
	/**
	 * Presenters awaiting results, keyed by the index packed into the upper 16 bits of a request
	 * code.
	 */
	private Map<Integer, BasePresenter> fragmentMap;
	private LayoutInflater inflater;
	private Bundle intentExtras = null;
	private String firstPage = DEFINED_FIRST_PAGE;
	private Map<String, Class<? extends BasePage>> pageClasses = new HashMap<String, Class<? extends BasePage>>();
	/**
	 * The caller's arguments per page key, kept so handleBackResult can rebuild that page's view.
	 */
	private Map<String, Bundle> pageArgs;
	private PageJumper jumper;
	private FrameLayout contentLayout;
	/**
	 * Stays the outgoing view during a switch until the incoming animation ends.
	 */
	private View currentView = null;
	/**
	 * Page keys in open order with the top last; its size is the index given to the next page.
	 */
	private Stack<String> pageStack = null;
	private Map<String, BasePage> pageInstances = null;
	private Map<String, ArrayList<BasePresenter>> pageHandlers = null;
	/**
	 * Holds entries only for pages opened with a code other than Integer.MIN_VALUE.
	 */
	private Map<String, Integer> pageResults = null;
	private static final String DEFINED_FIRST_PAGE = "qihoo_account_login_view";

	/**
	 * Returns the instance cached under key plus index, or builds the registered class with its
	 * no-argument constructor and wires jumper, activity, key, index and presenters. An
	 * unregistered key, or any failure creating the page or its presenters, ends in
	 * IllegalArgumentException.
	 */
	private BasePage createPage(String key, int index) {
		BasePage page = pageInstances.get(key + index);
		if (page == null) {
			Class<? extends BasePage> klass = pageClasses.get(key);
			if(klass == null){
				throw new IllegalArgumentException("Not exist page with key:" +key+", you must add it in method initAllPages().");
			}
			try {
				page = klass.newInstance();
				page.setJump(jumper);
				page.setActivity(this);
				page.mKey = key;
				page.mIndex = index;
				initPageHandlers(page);
			} catch (Exception e) {
				throw new IllegalArgumentException("can not instance of "+klass.getName());
			}
		}
		return page;
	}
	
	/**
	 * The first page's view is simply adopted. Otherwise onPageHidden fires, the views slide, and
	 * only when the incoming animation ends is the old view removed and currentView replaced.
	 */
	private void switchForward(final View view) {
		if (currentView == null) {
			currentView = view;
			onPageSwitched();
			return;
		}
		onPageHidden();
		Animation forwardIn = AnimationUtils.loadAnimation(this,
				AnimRes.slide_from_right);
		Animation forwardOut = AnimationUtils.loadAnimation(this,
				AnimRes.slide_to_left);
		forwardIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				currentView.clearAnimation();
				contentLayout.removeView(currentView);
				currentView = view;
				onPageSwitched();
				onPageShown();
			}
		});
		view.startAnimation(forwardIn);
		currentView.startAnimation(forwardOut);
	}
	
	/**
	 * The existing list is emptied so a rebuilt page keeps no stale presenters. One presenter per
	 * annotated class is created in order and linked to this activity, the page and the jumper;
	 * without the annotation the list stays empty.
	 */
	private void initPageHandlers(BasePage page)
			throws IllegalAccessException, InstantiationException {
		String pageKey = page.generateCurrentKey();
		ArrayList<BasePresenter> handlers = pageHandlers.get(page.generateCurrentKey());
		if (handlers == null) {
			handlers = new ArrayList<BasePresenter>();
		}
		handlers.clear();
		pageHandlers.put(pageKey,
				handlers);

		Class<?extends BasePage> klass = page.getClass();

		PageRegistry pageRegistry = klass.getAnnotation(PageRegistry.class);
		if (pageRegistry != null) {
			Class<?extends BasePresenter>[] cs = pageRegistry.value();
			if (cs != null) {
				for (Class<?extends BasePresenter> c : cs) {
					BasePresenter v = c.newInstance();
					v.setAccount(this);
					v.setView(page);
					v.setListener(jumper);
					handlers.add(v);
				}
			}
		}
	}
	
	/**
	 * Integer.MIN_VALUE marks a page that returns no result, so no request code is stored.
	 */
	private void registerPage(BasePage page, int requestCode) {
		String key = page.generateCurrentKey();
		pageInstances.put(key, page);
		pageStack.add(key);
		if(requestCode != Integer.MIN_VALUE){
			pageResults.put(key, requestCode);
		}
	}

	private void notifyPageCreated(BasePage page, Bundle arguments) {
		ArrayList<BasePresenter> v = pageHandlers.get(page.generateCurrentKey());
		if(v != null){
			for (BasePresenter h : v) {
				h.onCreate(arguments);
				h.onStart();
			}
		}
	}

	/**
	 * Extras are copied last and win on shared keys: arguments {k=1} with extras {k=2} give k=2.
	 * Either input may be null.
	 */
	private Bundle mergeArguments(Bundle arguments) {
		Bundle result = new Bundle();
		if(arguments != null){
			result.putAll(arguments);
		}
		if(intentExtras != null){
			result.putAll(intentExtras);
		}
		return result;
	}
	
	private void switchBackward(final View view) {
		if (currentView == null) {
			currentView = view;
			onPageSwitched();
			return;
		}
		onPageHidden();
		Animation backwardIn = AnimationUtils.loadAnimation(this,
				AnimRes.slide_from_left);
		Animation backwardOut = AnimationUtils.loadAnimation(this,
				AnimRes.slide_to_right);
		backwardIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				currentView.clearAnimation();
				contentLayout.removeView(currentView);
				currentView = view;
				onPageSwitched();
				onPageShown();
			}
		});
		view.startAnimation(backwardIn);
		currentView.startAnimation(backwardOut);

	}
	
	/**
	 * On API 26 and later, excludes the decor view and all its descendants from autofill via
	 * reflection; any failure is only printed.
	 */
	private void disableAutofill() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				View decorView = getWindow().getDecorView();
				Class<?>[] argClasses = new Class<?>[] { int.class };
				Method method = View.class.getDeclaredMethod("setImportantForAutofill", argClasses);
				method.setAccessible(true);
				method.invoke(decorView, View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only stops the presenters of the current top page before a new page covers it; nothing is
	 * popped.
	 */
	private void resumeTopPage() {
		String topKey;
		if (!pageStack.isEmpty()) {
			topKey = pageStack.peek();
			ArrayList<BasePresenter> hs = pageHandlers.get(topKey);
			if(hs != null){
				for (BasePresenter h : hs) {
					h.onStop();
				}
			}
		}
	}
	
	/**
	 * Every presenter gets onStop before any gets onDestroy. Returns the stored request code, or
	 * null if none; an empty stack throws, so callers check size first.
	 */
	private Integer popPage() {
		String topKey;
		ArrayList<BasePresenter> hs;
		topKey = pageStack.pop();

		hs = pageHandlers.get(topKey);
		if(hs != null){
			for (BasePresenter h : hs) {
				h.onStop();
			}
		}
		if(hs != null){
			for (BasePresenter h : hs) {
				h.onDestroy();
			}
		}
		pageInstances.remove(topKey);
		pageArgs.remove(topKey);
		pageHandlers.remove(topKey);
		Integer result = pageResults.get(topKey);
		pageResults.remove(topKey);
		return result;
	}
	
	/**
	 * Must precede any jump: creates the stack and maps, passes the subclass classes to the dialog
	 * singletons and obtains the jumper.
	 */
	private void initState() {
		pageStack = new Stack<String>();
		pageInstances = new HashMap<String, BasePage>();
		pageHandlers = new HashMap<String, ArrayList<BasePresenter>>();
		pageResults = new HashMap<String, Integer>();
		pageArgs = new HashMap<String, Bundle>();

		inflater = LayoutInflater.from(this);
		LoadingDialogManager.getInstance().setLoadingClass(getFirstPageClass());
		ErrorDialogs.getInstance().setDialogClass(getPageViewClass());
		CustomDialogManager.getInstance().setViewClass(getTaskClass());
		MessageManager.getInstance().setToastInterceptor(createHandler());
		MessageManager.getInstance().setDialogClass(getToastViewClass());
		jumper = createJumper();
		if(fragmentMap == null){
			fragmentMap = new HashMap<Integer, BasePresenter>();
		}
	}

	/**
	 * With no launch extras the lookup fails on the null bundle and is swallowed; a missing or
	 * empty value falls back to DEFINED_FIRST_PAGE.
	 */
	private void readFirstPage(){
		try{
			firstPage = intentExtras.getString("qihoo_account_first_page");
		}catch (Exception e){}
		if(TextUtils.isEmpty(firstPage)){
			firstPage = DEFINED_FIRST_PAGE;
		}
	}
	
	/**
	 * If the skin lookup throws, the initial empty string is passed on instead.
	 */
	private void applyLanguage() {
		String lang = "";
		try{
			lang = SkinUtils.getText(this, StringIds.quc_lang);
		}catch (Exception e){
			
		}
		RequestConfig.setLocale(lang);
	}

	/**
	 * 创建LayoutInflater.Factory对象
	 * @param defFactory 默认的Factory实例
	 * @return Factory对象
	 */
	protected SkinLayoutFactory createLayoutFactory(LayoutInflater.Factory defFactory) {
		SkinLayoutFactory fatroy = new SkinLayoutFactory(defFactory);
		return fatroy;
	}

	/**
	 * 内部方法，处理返回按钮的逻辑
	 * 
	 * @param resultCode 返回的resultCode
	 * @param data 返回的调整参数
	 */
	public void handleBackResult(int resultCode, Intent data) {
		ErrorDialogs.dismissAll(this);
		// The page below is rebuilt from its stored arguments, which lack the launch extras. If
		// the popped page had a request code, each restarted presenter and then this activity's
		// onActivityResult receive it.
		if(pageStack != null && pageStack.size() > 1){
			final Integer requestCode = popPage();
			final String topKey = pageStack.peek();
			BasePage page = pageInstances.get(topKey);
			View view = page.onCreateView(inflater,
					contentLayout, pageArgs.get(topKey));
			contentLayout.addView(view);
			switchBackward(view);
			ArrayList<BasePresenter> hs = pageHandlers.get(topKey);
			if(hs != null){
				for (BasePresenter h : hs) {
					h.onStart();
					if(requestCode != null){
						h.onActivityResult(requestCode, resultCode, data);
					}
				}
			}
			if(requestCode != null){
				onActivityResult(requestCode, resultCode , data);
			}
		} else {
			setResultAndFinish(resultCode, data);
		}
	}

	/**
	 * 界面初始化之前会回调此方法
	 * @param bundle 启动Intent携带的Extra参数
	 */
	protected void onInitArguments(Bundle bundle){
		//can be override
	}

	/**
	 * 结束插件并返回结果
	 * @param tokenInfo 结果参数
	 */
	public void finishWithResult(TokenInfo tokenInfo) {
		Intent i = new Intent();
		i.putExtra("data", tokenInfo.toAccount());
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	/**
	 * 注册PageClass，以返键值和页面Class对应起来
	 * @param key 页面的key
	 * @param value 页面的Class
	 */
	protected void registerPageClass(String key, Class<? extends BasePage> value) {
		pageClasses.put(key, value);
	}

	/**
	 * 返回上一级页面
	 */
	public void back() {
		handleBackResult(Activity.RESULT_CANCELED, null);
	}

	/**
	 * 设置result，并关闭页面
	 * @param resultCode 返回Value
	 * @param data 返回结果
	 */
	public void setResultAndFinish(int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
		onFinishing();
	}

	/**
	 * 结束插件并返回结果
	 * @param tokenInfo 结果参数
	 */
	public void finishWithPageResult(TokenInfo tokenInfo) {
		Intent i = new Intent();
		i.putExtra("data", tokenInfo.toAccount());
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	/**
	 * 跳转到一个有返回码的页面
	 * @param targetKey 跳转到的页面Key
	 * @param arguments 参数
	 * @param requestCode 页面返回结果的requestCode
	 */
	public void jumpTo(String targetKey, Bundle arguments, int requestCode) {
		// The index is the stack depth, and the page is first only on an empty stack. Registration
		// comes last, so during presenter onCreate the previous page is still on top; a null view
		// pushes nothing.
		ErrorDialogs.dismissAll(this);
		BasePage page = createPage(targetKey, pageStack.size());
		page.setFirstPage(pageStack.isEmpty());
		Bundle merged = mergeArguments(arguments);
		View view = page.onCreateView(inflater,
				contentLayout, merged);
		pageArgs.put(page.generateCurrentKey(), arguments);
		if (view != null) {
			resumeTopPage();
			contentLayout.addView(view);
			switchForward(view);
			notifyPageCreated(page, merged);
			registerPage(page, requestCode);
		}
	}

	/**
	 * 跳转到一个没有返回码的页面
	 * @param targetKey 跳转到的页面Key
	 * @param arguments 参数
	 * @param clearHistory 是否清除历史，传入true已清除历史
	 */
	public void jumpToAndClear(String targetKey, Bundle arguments,
							   boolean clearHistory) {
		// Tears down every stacked page top first, then jumps with Integer.MIN_VALUE so no request
		// code is kept.
		if(clearHistory){
			String topKey;
			ArrayList<BasePresenter> hs;
			while (!pageStack.isEmpty()) {
				topKey = pageStack.pop();
				hs = pageHandlers.get(topKey);
				if(hs != null){
					for (BasePresenter h : hs) {
						h.onStop();
						h.onDestroy();
					}
				}
			}
			pageInstances.clear();
			pageHandlers.clear();
			pageArgs.clear();
			pageResults.clear();
		}
		jumpTo(targetKey, arguments, Integer.MIN_VALUE);
	}

	/**
	 * 生成内容布局，默认为{@link FrameLayout}<br>
	 * 返回定制 ContentLayout
	 * @return 定制 ContentLayout
	 */
	protected FrameLayout createContentLayout() {
		return new FrameLayout(this);
	}

	/**
	 * initState hands this class to LoadingDialogManager.
	 */
	protected abstract Class<? extends TitleBarView> getFirstPageClass();

	/**
	 * 获取错误框展示页面的Class
	 * @return 错误框展示页面的Class
	 */
	protected abstract Class<? extends DialogView> getPageViewClass();

	/**
	 * 实例PageJumper对象
	 * @return PageJumper对象
	 */
	protected abstract PageJumper createJumper();

	@Override
	public void finish() {
		ActivityResultDispatcher.getInstance(getApplicationContext()).release();
		super.finish();
	}

	protected abstract Class<? extends SelectDialogView> getTaskClass();

	/**
	 * Becomes the MessageManager toast interceptor; the default is null.
	 */
	protected InputValidator createHandler(){
		return null;
	}

	/**
	 * 获取提示窗的Class
	 */
	protected abstract Class<? extends DialogView> getToastViewClass();
	
	protected void onPageSwitched(){
		//can be override
	}
	
	/**
	 * Unlike back(), finishes with RESULT_CANCELED however many pages are stacked.
	 */
	public void goBack(){
		setResultAndFinish(Activity.RESULT_CANCELED, null);
	}

	public FrameLayout getContentLayout(){
		return contentLayout;
	}

	/**
	 * Runs before initState; must call registerPageClass for every key that can be opened.
	 */
	protected abstract void initPages();

	protected void onPageShown(){
		//can be override
	}

	protected void onPageHidden(){
		//can be override
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0x00020007 gives fm 2, so the presenter under key 1 is removed and, if data is
		// non-null, gets code 7. Codes with zero upper bits go to the dispatcher only when data is
		// non-null.
		int fm = requestCode >> 16;
		if(fm != 0){
			int key = fm -1;
			BasePresenter v = fragmentMap.get(key);
			fragmentMap.remove(key);
			if(null == v){
				Log.w("", "Activity result delivered for unknown Fragment.");
			}else{
				if(data != null){
					v.onActivityResult(requestCode & 0xffff, resultCode, data);
				}
			}
		}else{
			if(data != null){
				ActivityResultDispatcher.getInstance(getApplicationContext()).dispatch(requestCode, resultCode, data);
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		String topKey = null;
		ArrayList<BasePresenter> list;
		try{
			topKey = pageStack.peek();
		}catch (Exception e){
			
		}
		if(!TextUtils.isEmpty(topKey)){
			list = pageHandlers.get(topKey);
			if(list != null){
				for (BasePresenter p : list) {
					if(p.onBackPressed()){
						return;
					}
				}
			}
		}
		back();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AssetsReader.getInstance().notifyLanguageChanged();
		applyLanguage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableAutofill();
		intentExtras = this.getIntent().getExtras();
		onInitArguments(intentExtras);
		applyLanguage();
		LayoutInflater factory = LayoutInflater.from(this);
		factory.setFactory(createLayoutFactory(factory.getFactory()));
		initPages();
		initState();
		contentLayout = createContentLayout();
		setupContent();
		readFirstPage();
		jumpToAndClear(firstPage, intentExtras, true);
	}

	@Override
	protected void onDestroy() {
		String topKey;
		ArrayList<BasePresenter> hs;
		while (!pageStack.isEmpty()) {
			topKey = pageStack.pop();
			hs = pageHandlers.get(topKey);
			if(hs != null){
				for (BasePresenter h : hs) {
					h.onStop();
					h.onDestroy();
				}
			}
		}
		pageInstances.clear();
		pageHandlers.clear();
		pageArgs.clear();
		pageResults.clear();
		CountryInfoStore.saveDefaultCountry(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		LoadingDialogManager.getInstance().dismissDialog(this);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 为界面设置生成的ContentView，默认 FrameLayout参数为FILL_PARENT和FILL_PARENT
	 */
	protected void setupContent() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		setContentView(contentLayout, lp);
	}
	
	protected void onFinishing(){
		//can be override
	}
}
