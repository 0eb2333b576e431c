/*
 * Maps each JavaScript library or class name to a LibraryRouter proxy that builds the real Library
 * only when it is first used. getLibraries creates one router per name in a static Hashtable and
 * returns that same table on every later call. It also publishes the name count to
 * KonyJavaScriptVM.librariesLength. createInstance, configureInstance and execute resolve the
 * delegate through a double-checked lazy initializer keyed on the interned name. getMethods,
 * getProperties, getNameSpace and getClasses read the delegate field directly.
 */
package com.solvavo.android;

import com.solvavo.api.filters.FilterLib;
import com.solvavo.api.filters.FilterTypeLib;
import com.solvavo.api.net.DOMDocumentLib;
import com.solvavo.api.net.DOMParserLib;
import com.solvavo.api.net.UploadLib;
import com.solvavo.js.api.ARRendererLib;
import com.solvavo.js.api.AccelerometerLib;
import com.solvavo.js.api.AnimationTransformLib;
import com.solvavo.js.api.ApplicationLib;
import com.solvavo.js.api.AutomationInJSContextLib;
import com.solvavo.js.api.BottomSheetLib;
import com.solvavo.js.api.BrowserLib;
import com.solvavo.js.api.BrowserSettingsLib;
import com.solvavo.js.api.CalendarLib;
import com.solvavo.js.api.CameraLib;
import com.solvavo.js.api.CameraTypeLib;
import com.solvavo.js.api.CanvasLib;
import com.solvavo.js.api.CollectionViewLib;
import com.solvavo.js.api.ContactLib;
import com.solvavo.js.api.CordovaBrowserLib;
import com.solvavo.js.api.CryptoLib;
import com.solvavo.js.api.DataGridLib;
import com.solvavo.js.api.DbLib;
import com.solvavo.js.api.DsLib;
import com.solvavo.js.api.FileLib;
import com.solvavo.js.api.FileListLib;
import com.solvavo.js.api.FileSystemLib;
import com.solvavo.js.api.FlexContainerLib;
import com.solvavo.js.api.FormDataLib;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.GlobalLib;
import com.solvavo.js.api.HttpRequestLib;
import com.solvavo.js.api.HybridLib;
import com.solvavo.js.api.I18nLib;
import com.solvavo.js.api.Image2Lib;
import com.solvavo.js.api.ImageClassifierLib;
import com.solvavo.js.api.IoLib;
import com.solvavo.js.api.KeychainLib;
import com.solvavo.js.api.KonyLib;
import com.solvavo.js.api.LangLib;
import com.solvavo.js.api.LocalAuthenticationLib;
import com.solvavo.js.api.LocalNotificationsLib;
import com.solvavo.js.api.LocationLib;
import com.solvavo.js.api.MLCameraLib;
import com.solvavo.js.api.MapLib;
import com.solvavo.js.api.MapTypeLib;
import com.solvavo.js.api.MetricsServiceLib;
import com.solvavo.js.api.ModulesLib;
import com.solvavo.js.api.MvcLib;
import com.solvavo.js.api.NativeContainerLib;
import com.solvavo.js.api.NetLib;
import com.solvavo.js.api.NotificationSettingsLib;
import com.solvavo.js.api.OsLib;
import com.solvavo.js.api.PaymentLib;
import com.solvavo.js.api.PhoneLib;
import com.solvavo.js.api.PickerViewLib;
import com.solvavo.js.api.PushLib;
import com.solvavo.js.api.RawBytesLib;
import com.solvavo.js.api.ReactNativeLib;
import com.solvavo.js.api.SafetyNetLib;
import com.solvavo.js.api.SegmentedUI2Lib;
import com.solvavo.js.api.SegmentedUILib;
import com.solvavo.js.api.ServicesLib;
import com.solvavo.js.api.StoreLib;
import com.solvavo.js.api.TabPaneLib;
import com.solvavo.js.api.TextBox2Lib;
import com.solvavo.js.api.ThemeLib;
import com.solvavo.js.api.TimerLib;
import com.solvavo.js.api.ToastLib;
import com.solvavo.js.api.UiLib;
import com.solvavo.js.api.WearableLib;
import com.solvavo.js.api.WidgetLib;
import com.solvavo.js.api.WorkerLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import extensions.ForceTouchLib;
import app.ar.GmsLibrary;
import extensions.ImageLib;
import extensions.ImageWidgetLib;
import extensions.MediaLib;
import extensions.MediaTypeLib;
import extensions.RecordLib;

public final class LibraryRouter extends JSLibrary {

	/**
	 * Each name constant holds a string literal, which Java interns, so resolveLibrary can match
	 * it against the interned libraryName with ==. If one of these fields were assigned a computed
	 * string, its branch would no longer match.
	 */
	private static String KONY = "kony";

	private static String APPLICATION = "application";

	private static String FORM = "Form";

	private static String LOCATION = "location";

	private static String I18N = "i18n";

	private static String STORE = "store";

	private static String NET = "net";

	private static String THEME = "theme";

	private static String WIDGET = "Widget";

	private static String GLOBAL = "global";

	private static String CRYPTO = "crypto";

	private static String DB = "db";

	private static String OS = "os";

	private static String PHONE = "phone";

	private static String PUSH = "push";

	private static String TIMER = "timer";

	private static String BROWSER = "Browser";

	private static String MAP_TYPE = "Map";

	private static String SEGMENTED_UI2 = "SegmentedUI2";

	private static String CALENDAR = "Calendar";

	private static String SEGMENTED_UI = "SegmentedUI";

	private static String UI = "ui";

	private static String ACCELEROMETER = "accelerometer";

	private static String CAMERA = "camera";

	private static String PICKER_VIEW = "PickerView";

	private static String TAB_PANE = "TabPane";

	private static String HYBRID = "hybrid";

	private static String DATA_GRID = "DataGrid";

	private static String CONTACT = "contact";

	private static String DS = "ds";

	private static String HTTP_REQUEST = "HttpRequest";

	private static String FORM_DATA = "FormData";

	/**
	 * Differs from CAMERA only in case. "camera" builds CameraLib and "Camera" builds
	 * CameraTypeLib, so the keys are case-sensitive.
	 */
	private static String CAMERA_TYPE = "Camera";

	private static String FILE_SYSTEM = "FileSystem";

	private static String FILE = "File";

	private static String FILE_LIST = "FileList";

	private static String RAW_BYTES = "RawBytes";

	private static String MODULES = "modules";

	private static String WORKER = "worker";

	private static String FLEX_CONTAINER = "FlexContainer";

	private static String ANIMATION_TRANSFORM = "AnimationTransform";

	private static String LANG = "lang";

	private static String SERVICES = "Services";

	private static String METRICS_SERVICE = "MetricsService";
	
	private static String NOTIFICATION_SETTINGS = "notificationsettings";
	
	private static String LOCAL_NOTIFICATIONS = "localnotifications";

	private static String TEXT_BOX2 = "TextBox2";
	
	private static String IMAGE = "image";

	/**
	 * Pairs with IMAGE: "image" routes to ImageLib and "Image" routes to ImageWidgetLib.
	 */
	private static String IMAGE_WIDGET = "Image";

	private static String FILTER = "filter";

	private static String FILTER_TYPE = "Filter";

	/**
	 * Pairs with MAP_TYPE: "map" builds MapLib and "Map" builds MapTypeLib.
	 */
	private static String MAP = "map";

	private static String NATIVE_CONTAINER = "NativeContainer";

	private static String LOCAL_AUTHENTICATION = "localAuthentication";
	
	private static String IO = "io";
	
	private static String CORDOVA_BROWSER = "CordovaBrowser";
	
	private static String DOM_PARSER = "DOMParser";
	
	private static String DOM_DOCUMENT = "DOMDocument";
	
	private static String UPLOAD = "Upload";
	
	private static String MVC = "mvc";
	
	private static String TOAST = "Toast";
	
	private static String MEDIA = "media";
	
	private static String MEDIA_TYPE = "Media";
	
	private static String RECORD = "Record";
	
	private static String COLLECTION_VIEW = "CollectionView";
	
	private static String FORCE_TOUCH = "forcetouch";
	
	private static String WEARABLE = "wearable";
	
	private static String BOTTOM_SHEET = "BottomSheet";
	
	private static String PAYMENT = "payment";
	
	private static String KEYCHAIN = "keychain";
	
	private static String AUTOMATION_IN_JS_CONTEXT = "AutomationInJSContext";
	
	private static String BROWSER_SETTINGS = "BrowserSettings";
	
	private static String IMAGE2 = "Image2";
	
	private static String REACT_NATIVE = "reactNative";
	
	private static String CANVAS = "Canvas";
	private static String IMAGE_CLASSIFIER = "ImageClassifier";
    private static String ML_CAMERA = "MLCamera";
	private static String AR_RENDERER = "ARRenderer";
	
	private static String SAFETY_NET = "safetynet";
	private static String GMS = "gms";
	
	/**
	 * Cached result of getLibraries; once set it is returned as is, so the routers and their
	 * resolved delegates stay for the life of the process.
	 */
	private static Hashtable<String,Object> libraryInstances = null;
	
	/**
	 * Volatile, so a thread that reads a non-null value also sees the fully built library. It
	 * stays null until resolution, and it stays null after a failed one.
	 */
	private volatile Library delegate;
	/**
	 * Always an interned string, set once in the constructor.
	 */
	private String libraryName;
	
	private LibraryRouter(String libraryName) {
		// Interning makes this reference identical to the matching constant, which the identity
		// checks in resolveLibrary depend on. For example, a name passed as "db" is == to DB.
		this.libraryName  = libraryName.intern();
	}
	
	@Override
	public String[] getMethods() {
		// Reads the delegate without resolving it, so the real library's methods are only
		// available after createInstance, configureInstance or execute has run; before that the
		// field is null.
		return delegate.getMethods();
	}

	@Override
	public String[] getProperties() {
		// The cast holds because resolveLibrary only stores JSLibrary instances. The same need for
		// prior resolution applies as in getMethods.
		return ((JSLibrary)delegate).getProperties();
	}

	@Override
	public String getNameSpace() {
		// Returns the delegate's namespace only once resolution has happened.
		return delegate.getNameSpace();
	}

	@Override
	public Library[] getClasses() {
		return ((JSLibrary)delegate).getClasses();
	}

	@Override
	public Object createInstance(Object[] params) {
		// Resolves the library on first use and forwards the parameters to its factory.
		return ((JSLibrary)resolveLibrary()).createInstance(params);
	}

	@Override
	public Object createInstance(Object[] params, long functionRef) {
		// Works like the one-argument form and also passes the function reference through
		// unchanged.
		return ((JSLibrary)resolveLibrary()).createInstance(params,functionRef);
	}

	@Override
	public void configureInstance(Object instance) {
		((JSLibrary)resolveLibrary()).configureInstance(instance);
	}

	@Override
	public Object[] execute(String methodname, Object[] params) {
		// The method name is interned before forwarding, so the delegate always receives the
		// canonical instance; the first call here also triggers resolution.
		return resolveLibrary().execute(methodname.intern(), params);
	}

	// Library names are interned, so identity comparison is used
	private Library resolveLibrary() {
		// Double-checked locking: the unsynchronized read serves the common resolved case. The
		// second check inside the lock stops two threads that both saw null from each building a
		// library.
		if(null == delegate) {
			synchronized(this) {
				if(null == delegate) {
					JSLibrary library = null;
					String name = libraryName;

					// A linear chain of identity comparisons. Branch order does not matter because
					// each constant holds a different literal; for example, "timer" falls through
					// the earlier checks and creates TimerLib.
					if (name ==KONY) {
						library = new KonyLib();
					} else if(name==APPLICATION){
						library =new ApplicationLib();
					} else if(name==FORM){
						library = new FormLib();
					} else if (name == LOCATION) {
						library = new LocationLib();
					} else if (name == I18N) {
						// The i18n, net, contact and ds libraries are built with the application
						// context; all other branches use no-argument constructors.
						library = new I18nLib(KonyApplication.getAppContext());
					} else if (name == STORE) {
						library = new StoreLib();
					} else if (name == NET) {
						library = new NetLib(KonyApplication.getAppContext());
					} else if (name == THEME) {
						library = new ThemeLib();
					} else if (name == WIDGET) {
						library = new WidgetLib();
					} else if (name == GLOBAL) {
						library = new GlobalLib();
					} else if (name == CRYPTO) {
						library = new CryptoLib();
					} else if (name == DB) {
						library = new DbLib();
					} else if (name == OS) {
						library = new OsLib();
					} else if (name == PHONE) {
						library = new PhoneLib();
					} else if (name == PUSH) {
						library = new PushLib();
					} else if (name == TIMER) {
						library = new TimerLib();
					} else if (name == BROWSER) {
						library = new BrowserLib();
					} else if (name == MAP_TYPE) {
						library = new MapTypeLib();
					} else if (name == SEGMENTED_UI2) {
						library = new SegmentedUI2Lib();
					} else if (name == CALENDAR) {
						library = new CalendarLib();
					} else if (name == SEGMENTED_UI) {
						library = new SegmentedUILib();
					} else if (name == UI) {
						library = new UiLib();
					} else if (name == ACCELEROMETER) {
						library = new AccelerometerLib();
					} else if (name == CAMERA) {
						library = new CameraLib();
					} else if (name == PICKER_VIEW) {
						library = new PickerViewLib();
					} else if (name == TAB_PANE) {
						library = new TabPaneLib();
					} else if (name == HYBRID) {
						library = new HybridLib();
					} else if (name == DATA_GRID) {
						library = new DataGridLib();
					} else if (name == CONTACT) {
						library = new ContactLib(KonyApplication.getAppContext());
					}
					else if(name == DS){
						library = new DsLib(KonyApplication.getAppContext());
					} 
					else if(name == HTTP_REQUEST){
						library = new HttpRequestLib();
					} 
					else if(name == FORM_DATA){
						library = new FormDataLib();
					} 
					else if(name == CAMERA_TYPE){
						library = new CameraTypeLib();
					} else if (name == FILE_SYSTEM) {
						library = new FileSystemLib();
					} else if (name == FILE) {
						library = new FileLib();
					} else if (name == FILE_LIST) {
						library = new FileListLib();
					} else if (name == RAW_BYTES) {
						library = new RawBytesLib();
					} else if (name == MODULES) {
						library = new ModulesLib();
					} else if (name == WORKER) {
						library = new WorkerLib();
					} else if (name == FLEX_CONTAINER){
						library = new FlexContainerLib();
					} else if (name == ANIMATION_TRANSFORM) {
						library = new AnimationTransformLib();
					} else if (name == LANG) {
						library = new LangLib();
					} else if (name == SERVICES) {
						library = new ServicesLib();
					} else if (name == METRICS_SERVICE) {
						library = new MetricsServiceLib();
					} else if (name == NOTIFICATION_SETTINGS) {
						library = new NotificationSettingsLib();
					} else if (name == LOCAL_NOTIFICATIONS) {
						library = new LocalNotificationsLib();
					} else if (name == TEXT_BOX2) {
						library = new TextBox2Lib();
					} else if (name == IMAGE) {
						library = new ImageLib();
					} else if (name == IMAGE_WIDGET) {
						library = new ImageWidgetLib();
					} else if (name == FILTER) {
						library = new FilterLib();
					} else if (libraryName == FILTER_TYPE) {
						library = new FilterTypeLib();
					} else if (libraryName == MAP) {
						library = new MapLib();
					} else if (libraryName == NATIVE_CONTAINER) {
						library = new NativeContainerLib();
					} else if (libraryName == LOCAL_AUTHENTICATION) {
						library = new LocalAuthenticationLib();
					} else if (libraryName == IO) {
						library = new IoLib();
					} else if (libraryName == CORDOVA_BROWSER) {
						library = new CordovaBrowserLib();
					} else if (libraryName == DOM_PARSER) {
						library = new DOMParserLib();
					} else if (libraryName == DOM_DOCUMENT) {
						library = new DOMDocumentLib();
					} else if (libraryName == UPLOAD) {
						library = new UploadLib();
					} else if (libraryName == MVC) {
						library = new MvcLib();
					} else if (libraryName == TOAST) {
						library = new ToastLib();
					} else if (libraryName == MEDIA) {
						library = new MediaLib();
					} else if (libraryName == MEDIA_TYPE) {
						library = new MediaTypeLib();
					} else if (libraryName == RECORD) {
						library = new RecordLib();
					} else if (libraryName == COLLECTION_VIEW) {
						library = new CollectionViewLib();
					} else if (libraryName == FORCE_TOUCH) {
						library = new ForceTouchLib();
					}else if (libraryName == WEARABLE) {
						library = new WearableLib();
					} else if (libraryName == BOTTOM_SHEET) {
						library = new BottomSheetLib();
					} else if (libraryName == PAYMENT) {
						library = new PaymentLib();
					} else if (libraryName == KEYCHAIN) {
						library = new KeychainLib();
					} else if (libraryName == AUTOMATION_IN_JS_CONTEXT) {
						library = new AutomationInJSContextLib();
					} else if (libraryName == BROWSER_SETTINGS) {
						library = new BrowserSettingsLib();
					} else if (libraryName == IMAGE2) {
						library = new Image2Lib();
					} else if (libraryName == REACT_NATIVE) {
						library = new ReactNativeLib();
					} else if(libraryName == CANVAS)
			            {
			                library = new CanvasLib();
			            } else if(libraryName == IMAGE_CLASSIFIER){
			            library = new ImageClassifierLib();
				    }else if(libraryName == ML_CAMERA){
			            library = new MLCameraLib();
			        }
					else if(libraryName== AR_RENDERER)
					{
						library = new ARRendererLib();
					}
					else if(libraryName==SAFETY_NET) {
						library = new SafetyNetLib();	
					}
					else if(libraryName==GMS) {
						library = new GmsLibrary();
					}
					else {
						// An unrecognised name is logged at level 1 and leaves the delegate null.
						// Each later call therefore re-enters the lock, retries the lookup and
						// logs again.
						KonyApplication.getLogger().log(
								1, "KonyAPILibrary", "Initializing " + libraryName
										+ " library failed");
						library = null;
					}
					// Assigned last, after the library is fully constructed, so threads taking the
					// unsynchronized first check never see a half-built object.
					delegate  = library;
				}
			}
		}
		return delegate;
	}
	
	public static Hashtable<String,Object> getLibraries() {
	
		// Later calls return the same Hashtable, so all callers share one router per name.
		if(null != libraryInstances) {
			return libraryInstances;
		}
		
		ArrayList<String> libraryNames = new ArrayList<String>();
		// The array holds 80 names, one per constant. The Hashtable does not keep their order, and
		// the array's length becomes librariesLength.
		String[] libNames = new String[]{KONY,APPLICATION,FORM,LOCATION,I18N,STORE,NET,THEME,WIDGET,GLOBAL,CRYPTO,DB,OS,PHONE,PUSH,TIMER,BROWSER,MAP_TYPE,SEGMENTED_UI2,CALENDAR,SEGMENTED_UI, UI,ACCELEROMETER,
				CAMERA,PICKER_VIEW,TAB_PANE,HYBRID,DATA_GRID,CONTACT,DS,HTTP_REQUEST,FORM_DATA,CAMERA_TYPE,FILE_SYSTEM,FILE,
				FILE_LIST,RAW_BYTES,MODULES,WORKER,FLEX_CONTAINER,ANIMATION_TRANSFORM,LANG,SERVICES,METRICS_SERVICE,NOTIFICATION_SETTINGS,LOCAL_NOTIFICATIONS,TEXT_BOX2,IMAGE,IMAGE_WIDGET,FILTER,
				FILTER_TYPE,MAP,NATIVE_CONTAINER,LOCAL_AUTHENTICATION,IO, CORDOVA_BROWSER,DOM_PARSER,DOM_DOCUMENT,UPLOAD,MVC,TOAST,MEDIA,MEDIA_TYPE,RECORD,COLLECTION_VIEW, FORCE_TOUCH, WEARABLE,BOTTOM_SHEET, PAYMENT,KEYCHAIN,AUTOMATION_IN_JS_CONTEXT, BROWSER_SETTINGS, IMAGE2,REACT_NATIVE,CANVAS,IMAGE_CLASSIFIER,ML_CAMERA,AR_RENDERER,SAFETY_NET,GMS};
		
		// Set from the array length rather than the table size; the two agree because no name
		// appears twice.
		KonyJavaScriptVM.librariesLength = libNames.length;
		
		libraryNames.addAll(Arrays.asList(libNames));
		Hashtable<String,Object> libraries = new Hashtable<String, Object>();
		for(int i=0;i<libraryNames.size();i++) { 
			// Each router starts with a null delegate, so no library object is created here.
			// Construction waits until that name is first executed or instantiated.
			Library router = new LibraryRouter(libraryNames.get(i));
			libraries.put(libraryNames.get(i), router);
		}
		// Stored only once the table is complete, so the cached reference never points at a partly
		// filled table.
		libraryInstances = libraries;
		return libraryInstances;
	}
}
