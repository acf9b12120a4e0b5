/*
 * Collects sign-up details, lets the user pick a city and district from two linked scroll wheels,
 * and sends the registration from a background thread. Optional intent extras can pre-fill the
 * names, email and location text. They can also carry an external account id and token, plus the
 * class name of the screen to open afterwards. onCreate starts a thread that loads cities through
 * CityAdapter, whose constructor fills the shared cities list, and picking a city refills the
 * provinces array. register checks the fields in a fixed order, hands the selected ids to
 * UserManagement, then returns to the UI thread to show the result and redirect.
 */
package net.renretra.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.entities.users.UserInfo;
import net.renretra.entities.utilities.City;
import net.renretra.entities.utilities.Province;
import net.renretra.tools.CityCountryManager;
import net.renretra.tools.Utilities;
import net.renretra.web.WebViewActivity;

public class RegisterActivity extends Activity {
	/**
	 * errorMessage and registrationSuccessfull are written by the registration thread and read by
	 * the UI runnable posted from its finally block.
	 */
	protected String errorMessage;
	/**
	 * Fallback text used when the server returns no valid user or throws an exception without a
	 * message.
	 */
	private String registrationFailedMessage = "Kaydınız alınamadı! Lütfen tekrar deneyiniz.";
	protected boolean registrationSuccessfull;
	protected String redirectToActivity;
	/**
	 * Every extra key shares this prefix, so EXTRA_EMAIL is "REGISTER_EMAIL".
	 */
	private static String EXTRA_PREFIX = "REGISTER_";
	public static String EXTRA_FIRSTNAME = EXTRA_PREFIX + "FIRSTNAME";
	public static String EXTRA_LASTNAME = EXTRA_PREFIX + "LASTNAME";
	public static String EXTRA_EMAIL = EXTRA_PREFIX + "EMAIL";
	public static String EXTRA_COUNTRY = EXTRA_PREFIX + "COUNTRY";
	public static String EXTRA_CITY = EXTRA_PREFIX + "CITY";
	public static String EXTRA_PROVINCE = EXTRA_PREFIX + "PROVINCE";
	public static String EXTRA_PASSWORD = EXTRA_PREFIX + "PASSWORD";
	/**
	 * Holds a class name string that register turns into the target of the redirect.
	 */
	public static String EXTRA_AFTER_REGISTER_TO_ACTIVITY = EXTRA_PREFIX + "AFTER_REGISTER_TO_ACTIVITY";
	public static String EXTRA_FACEBOOK_USER_ID = EXTRA_PREFIX + "FACEBOOK_USER_ID";
	public static String EXTRA_FACEBOOK_ACCESS_TOKEN = EXTRA_PREFIX + "FACEBOOK_ACCESS_TOKEN";

	/**
	 * Duration in milliseconds shared by the fade and the slide of the location panel.
	 */
	private long ANIMATION_DURATION = 1000;
	/**
	 * Vertical slide distance used by startAnimation: the panel moves from 150 to 0 when shown and
	 * from 0 to 150 when hidden.
	 */
	private float PANEL_HEIGHT = 150;
	private EditText txtEmail, txtPassword, txtWhereDoYouLive ;
	private EditText txtFirstName, txtLastName;
	private LinearLayout pnlLocation;
	private CheckBox cbAgreement;
	private WheelView wheelCity;
	private WheelView wheelProvince;
	private CityCountryManager cityCounterManager;
	private ArrayList<City> cities;
	private Province[] provinces;
	private ProgressDialog progresDialog;
	/**
	 * Request code for the agreement page; any result that comes back with it ticks the agreement
	 * box.
	 */
	private int webViewRequestCode = 1021;

	/**
	 * These ids are copied from the wheels just before registering; countryId is always the
	 * country the city list was loaded for.
	 */
	private int cityId;
	private int provinceId;
	private int countryId;
	/**
	 * Filled by getCities; a positive nearestCityId chooses the city wheel's starting position.
	 */
	private int nearestCityId;
	private int nearestCountryId;
	private String facebookUserId;
	private String facebookAccessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, otherwise Android
		// throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_view);

		cityCounterManager=new CityCountryManager();
		
		pnlLocation=(LinearLayout)findViewById(R.id.pnl_location);

		txtWhereDoYouLive= (EditText)findViewById(R.id.txt_location_info);
		
		cbAgreement=(CheckBox)findViewById(R.id.cb_agreement);
		
		TextView lblAgreement=(TextView)findViewById(R.id.lbl_agreement);

		txtFirstName=(EditText)findViewById(R.id.txt_first_name);
		txtLastName=(EditText)findViewById(R.id.txt_last_name);
		txtEmail=(EditText)findViewById(R.id.txt_email);
		txtPassword=(EditText)findViewById(R.id.txt_password);
		txtPassword.setTransformationMethod(new PasswordTransformationMethod());

		txtWhereDoYouLive.setHintTextColor(Color.BLACK);
		
		//facebook portion
		Bundle extras = getIntent().getExtras();
		// Extras are optional; without them the form starts empty, redirectToActivity stays null,
		// and registration ends in MainActivity.
		if(extras !=null)
		{
			txtFirstName.setText(extras.getString(EXTRA_FIRSTNAME));
			txtLastName.setText(extras.getString(EXTRA_LASTNAME));
			txtEmail.setText(extras.getString(EXTRA_EMAIL));
			String province = extras.getString(EXTRA_PROVINCE);
			String city = extras.getString(EXTRA_CITY);
			// The location text is "province, city" when a province is given, only the city when
			// there is no province, and empty when neither is given.
			String temp = "";
			if(province != null)
			{
				temp =province + ", " + city;
			}
			else
			{
				if(city != null)
				{
					temp = city;
				}
			}
			txtWhereDoYouLive.setText(temp);
			redirectToActivity = extras.getString(EXTRA_AFTER_REGISTER_TO_ACTIVITY);
			facebookUserId = extras.getString(EXTRA_FACEBOOK_USER_ID);
			facebookAccessToken = extras.getString(EXTRA_FACEBOOK_ACCESS_TOKEN);
		}
		
		String agreementUnderlineHtml = "<u>Kullanıcı Sözleşmesi</u> &apos;ni okudum ve kabul ediyorum.";
		lblAgreement.setText(Html.fromHtml(agreementUnderlineHtml));
		
		//initialize elements
		wheelCity = (WheelView) findViewById(R.id.wheel_city);
		wheelProvince = (WheelView) findViewById(R.id.wheel_province);
		
		// Focusing the location field opens the picker panel instead of allowing typing: the
		// keyboard is hidden and the panel slides in.
		txtWhereDoYouLive.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{	
					return;
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// If the startup load has not filled cities yet, loading is retried after one
				// second behind a progress dialog; the Handler is created here, so the retry runs
				// on the UI thread.
				if(cities == null){
					progresDialog = ProgressDialog.show(RegisterActivity.this,"Lütfen bekleyiniz.", "Şehirler güncelleniyor...");
					new Handler().postDelayed(new Runnable(){
						public void run()
						{
							try{
								getCities();
							}
							catch(Exception e)
							{
								Utilities.warnUserWithToast(getApplicationContext(), "Şehir bilgilerini yüklenemedi...");
								e.printStackTrace();
							}finally{
								// Dismiss only while the dialog is still showing, since it may
								// already be gone.
								if(progresDialog != null && progresDialog.isShowing())
								{
									progresDialog.dismiss();
								}	
							}
						}
					}, 1000);

				}
				// The panel slides in at once, even while the delayed load is still pending.
				startAnimation(pnlLocation, true);
			}
		});

		//		 Number of items beside/below each other
		wheelProvince.setVisibleItems(5);

		//		 Scrolling listeners
		wheelCity.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			// Provinces are refreshed only when scrolling stops, so the district list matches the
			// city the wheel settles on.
			public void onScrollingFinished(WheelView wheel) {
				updateProvinces(wheelProvince, wheelCity.getCurrentItem());
			}
		});

		wheelCity.setVisibleItems(3);
		
		// Loads the country and city list off the UI thread; getCities posts each view change back
		// with runOnUiThread.
		new Thread(new Runnable(){
			public void run()
			{
				getCities();
			}
		}).start();
	}

	/**
	 * Close-button handler: writes "province, city" from the two wheels into the location field
	 * and hides the panel. If cities or provinces is still null, the exception is caught and
	 * printed and the panel stays open.
	 */
	public void btnCloseLocationPanelClicked(View v)
	{
		try
		{
			String city = cities.get(wheelCity.getCurrentItem()).Name;
			
			String province = provinces[wheelProvince.getCurrentItem()].name;

			txtWhereDoYouLive.setText(province + ", " + city);
			startAnimation(pnlLocation, false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads the districts of the city at index and stores them in provinces, which register and
	 * the close button read. It then installs them on the given wheel on the UI thread with the
	 * first district selected, so it may be called from a background thread.
	 */
	private void updateProvinces(final WheelView wheelViewToUpdate, int index) {
		try
		{
			ArrayList<Province> provincesArray = cityCounterManager.getProvincesByCityId(cities.get(index).Id);
			provinces = new Province[provincesArray.size()];
			provincesArray.toArray(provinces);
			final ArrayWheelAdapter<Province> adapter =
					new ArrayWheelAdapter<Province>(this, provinces);
			adapter.setTextSize(18);
			runOnUiThread(new Runnable(){
				public void run()
				{
					wheelViewToUpdate.setViewAdapter(adapter);
					wheelViewToUpdate.setCurrentItem(0);
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Slider Animation
	 */
	public void startAnimation(final View panel,final boolean gonnaShow){

		// Move the slider from the bottom, to the top
		float [] values = gonnaShow ? new float[]{PANEL_HEIGHT, 0}: new float[]{0, PANEL_HEIGHT};

		// When showing, the panel slides from 150 to 0 while its alpha goes from 0 to 1; when
		// hiding, both run in reverse.
		float start = values[0];
		float end = values[1];

		// Bottom animation
		AnimationSet animSet = new AnimationSet(true);

		Animation chdAnim = null;

		if (gonnaShow) {
			chdAnim = new AlphaAnimation(0, 1);
		} else {
			chdAnim = new AlphaAnimation(1, 0);
		}
		// Fill-after keeps the final alpha, so the panel does not flash back before GONE is set.
		chdAnim.setFillAfter(true);
		chdAnim.setDuration(ANIMATION_DURATION);
		animSet.addAnimation(chdAnim);

		// Translate
		Animation parAnim = new TranslateAnimation(0, 0, start, end);
		parAnim.setDuration(ANIMATION_DURATION);
		parAnim.setFillAfter(true);
		animSet.addAnimation(parAnim);

		animSet.setAnimationListener(new Animation.AnimationListener() {

			// Visibility changes at the edges: the panel becomes VISIBLE as a show starts so the
			// fade-in can be seen, and GONE only after a hide ends so it stays on screen while
			// fading out.
			public void onAnimationStart(Animation animation) {
				if (gonnaShow) {
					panel.setVisibility(View.VISIBLE);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (!gonnaShow) {
					panel.setVisibility(View.GONE);
				}
			}
		});
		panel.startAnimation(animSet);
	}

	/**
	 * Opens the agreement page in WebViewActivity; its result arrives in onActivityResult under
	 * webViewRequestCode.
	 */
	public void showAgreement(View v)
	{
		Intent intent =  new Intent(getApplicationContext(), WebViewActivity.class);
		intent.putExtra(WebViewActivity.EXTRA_WEB_URL, "http://www.venue-guide.example/agreement.aspx?ismobile=true");
		startActivityForResult(intent, webViewRequestCode);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the agreement page counts as acceptance whatever the result code is.
		if(requestCode == webViewRequestCode)
		{
			checkAgreementCheckBox(true);
		}
	}

	private void checkAgreementCheckBox(boolean check)
	{
		cbAgreement.setChecked(check);
	}

	/**
	 * Checks run in order and only the first failing one is shown; for example, an otherwise valid
	 * form with a 4-character password stops at the password rule.
	 */
	public void register(View v)
	{
		if(!cbAgreement.isChecked())
		{
			Utilities.warnUserWithToast(getApplicationContext(), "Lütfen Kullanıcı Sözleşmesini okuyup onaylayınız!");
		}
		else if(isNull(txtFirstName))
		{
			Utilities.warnUserWithToast(getApplicationContext(), "Lütfen adınızı giriniz!");
		}
		else if(isNull(txtLastName))
		{
			Utilities.warnUserWithToast(getApplicationContext(), "Lütfen soyadınız giriniz!. Sitede soyadınızın sadece ilk harfi gözükecektir.");
		}
		else if(isNull(txtEmail))
		{
			Utilities.warnUserWithToast(getApplicationContext(), "Kayıt olabilmeniz için email adresiniz gereklidir. Lütfen bir email adresi belirtiniz!");
		}
		else if(!Utilities.validateEmail(txtEmail.getText().toString()))
		{
			Utilities.warnUserWithToast(getApplicationContext(), "Lütfen geçerli bir email adresi giriniz.");
		}
		else if(isNull(txtPassword, 5))
		{
			Utilities.warnUserWithToast(getApplicationContext(), "Lütfen en az 5 karakerden oluşan bir şifre giriniz.");
		}
		else if(cities == null || wheelCity.getCurrentItem() == -1)
		{
			Utilities.warnUserWithToast(getApplicationContext(), "Lütfen bir şehir seçiniz!");
		}
		else if(provinces == null || wheelProvince.getCurrentItem() == -1)
		{
			Utilities.warnUserWithToast(getApplicationContext(), "Lütfen bir semt seçiniz!");
		}
		else
		{
			// Ids are read here on the UI thread before the worker starts, so the worker uses the
			// selection made when the button was pressed.
			cityId = cities.get(wheelCity.getCurrentItem()).Id;
			provinceId = provinces[wheelProvince.getCurrentItem()].Id;
			countryId = nearestCountryId;
			
			//show progress dialog
			progresDialog = ProgressDialog.show(RegisterActivity.this,null, "Kaydınız alınıyor...");
			
			new Thread(new Runnable(){
				public void run()
				{
					UserManagement userManagement = new UserManagement();
					try {
						UserInfo userInfo = userManagement.register(getString(txtFirstName), 
								getString(txtLastName), 
								getString(txtEmail), 
								getString(txtPassword), 
								countryId, 
								cityId ,
								provinceId,
								facebookUserId,
								facebookAccessToken);
						// Success needs a returned user with a positive id; that user becomes the
						// current user and is saved to preferences.
						if(userInfo != null && userInfo.UserId > 0)
						{
							registrationSuccessfull = true;
							UserManagement.CurrentUser = userInfo;
							UserManagement.updateUserPreferences(getApplicationContext());
						}
						else
						{
							registrationSuccessfull = false;
							errorMessage = registrationFailedMessage;
						}
					} catch (Exception e) {
						// The exception text is shown with every "ERROR:" removed, and a null
						// message falls back to the generic text. The return still lets the
						// finally block post the outcome to the UI.
						errorMessage =  e.getMessage() != null ? e.getMessage().replace("ERROR:", "") : registrationFailedMessage;
						registrationSuccessfull = false;
						return;
					}
					finally{
						// Everything that touches views here runs on the UI thread.
						runOnUiThread(new Runnable(){
							public void run()
							{
								// dismiss the progress dialog
								if(progresDialog != null && progresDialog.isShowing())
								{
									progresDialog.dismiss();
								}

								if(registrationSuccessfull)
								{
									Utilities.warnUserWithToast(getApplicationContext(),"Kaydınız başarıyla alınmıştır. Şimdi yönlendirileceksiniz.");
									//wait 2 seconds and redirect
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
									}finally{
										// prepare after registration activity.
										Intent intent;
										if(redirectToActivity != null)
										{
											// The extra holds a class name. For example, "class
											// net.renretra.MainActivity" becomes
											// "net.renretra.MainActivity" after the replace and
											// trim.
											intent = new Intent().setClassName(getApplicationContext(), redirectToActivity.replace("class", "").trim());
										}
										else
										{
											intent = new Intent(getApplicationContext(), MainActivity.class);
										}
										startActivity(intent);
										// finish removes the form from the back stack, so Back
										// from the next screen does not return to it.
										finish();
									}
								}
								else{
									Utilities.warnUserWithToast(getApplicationContext(), errorMessage);
								}
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Empty-field check: true when the text has fewer than one character.
	 */
	private boolean isNull(EditText txt){
		return isNull(txt, 1);
	}
	/**
	 * True when the text is shorter than length, e.g. length 5 and "abcd" gives 4 < 5, so true; a
	 * null text counts as filled.
	 */
	private boolean isNull(EditText txt, int length){
		return txt.getText()!=null && txt.getText().toString().length() < length;
	}
	private String getString(EditText txt){
		return txt.getText().toString();
	}

	/**
	 * Runs on the startup thread or on the UI thread through the delayed retry. Building
	 * CityAdapter fills cities, so the nearest-city search that follows sees the new list. The
	 * matching index is then selected and its districts loaded. Errors show a toast and leave the
	 * wheels as they were.
	 */
	private void getCities()
	{
		try
		{
			// The country id must be read before the adapter is built, because the adapter's
			// constructor loads cities for it.
			nearestCountryId = cityCounterManager.getNearestCountryId();
			nearestCityId = cityCounterManager.getNearestCityId();

			//set city adapter
			final CityAdapter cityAdapter = new CityAdapter(RegisterActivity.this);
			runOnUiThread(new Runnable(){
				public void run()
				{
					wheelCity.setViewAdapter(cityAdapter);
				}
			});
			
			// Both conditions are evaluated; a nearestCityId of 0 or less, or an empty city list,
			// leaves the wheel on its first item.
			if(nearestCityId > 0 & (cities != null && cities.size() > 0))
			{
				for(int i=0;i<cities.size();i++)
				{
					if(cities.get(i).Id == nearestCityId)
					{
						// Copied into a final local so the posted runnable can use it.
						final int nearestCityItem = i;
						runOnUiThread(new Runnable(){
							public void run()
							{
								wheelCity.setCurrentItem(nearestCityItem);
							}
						});
						updateProvinces(wheelProvince, i);
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			Utilities.warnUserWithToast(getApplicationContext(), "Şehir bilgilerini yüklenemedi...");
			e.printStackTrace();
		}

	}

	/**
	 * Adapter for cities
	 */
	private class CityAdapter extends AbstractWheelTextAdapter {

		/**
		 * Constructor
		 */
		protected CityAdapter(Context context) {
			// Each row inflates country_layout and puts the text into country_name.
			super(context, R.layout.country_layout, 0);

			setItemTextResource(R.id.country_name);
			// When no nearest country is known, the list falls back to country id 1, and this
			// changed value is what register later sends as countryId.
			if(nearestCountryId == 0)
			{
				nearestCountryId = 1;
			}
			try {
				cities = cityCounterManager.getCitiesByCountryId(nearestCountryId);
			} catch (Exception e) {
				Utilities.warnUserWithToast(getApplicationContext(), "Şehir bilgilerini yüklenemedi...");
				e.printStackTrace();
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			// Reporting zero items while cities is null keeps the wheel empty instead of failing.
			return cities == null? 0: cities.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return cities.get(index).Name;
		}
	}
}
