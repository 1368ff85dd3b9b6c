/*
 * Hosts the sign-in and sign-up screen: social login buttons, an email form inside a bottom sheet,
 * and an optional skip. onCreate builds the bottom sheet, then the view model (which is handed the
 * skip flag from the intent), and only then registers observers and click listeners, because those
 * read both lateinit fields. User actions flow through the single onClick into
 * RegistrationViewModel, and outcomes come back through its LiveData observers, which toggle field
 * visibility, errors, progress and avatar. Activity and permission results are forwarded to the
 * view model, and each exit path shown sets RESULT_CANCELED with the same package-name extra.
 */
package com.sollavo.v2.activities

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mikhaellopez.circularimageview.CircularImageView
import com.sollavo.core.clients.SollavoDataStore
import com.sollavo.core.clients.RegistrationManager
import com.sollavo.core.utils.LocaleUtils
import com.sollavo.core.utils.Logger
import com.sollavo.core.utils.SocialNetworksHelper
import com.sollavo.v2.common.PreferenceSettings
import com.sollavo.v2.models.RegistrationViewModel
import com.sollavo.v2.presenters.repository.RegistrationRepository
import com.bralevio.v2.rc.R

/**
 * Implements View.OnClickListener so that one onClick, keyed on view id, serves every view
 * registered in setClickListeners.
 */
class RegistrationActivity : TrackableActivity(), View.OnClickListener {

    companion object {
        const val TAG = "RegistrationActivity"
        /**
         * Intent extra key read by setSkipAvailable; when the extra is absent the value passed to
         * the view model is false.
         */
        const val IS_SKIP_AVAILABLE = "IS_SKIP_AVAILABLE"
        /**
         * Request code under which the Google sign-in intent is started; onActivityResult passes
         * every request code to the view model without filtering on it.
         */
        private const val RC_SIGN_IN: Int = 158
        private const val MAX_EMAIL_LENGTH: Int = 254
    }

    private lateinit var registrationViewModel: RegistrationViewModel
    /**
     * Assigned in setupBottomSheet; STATE_EXPANDED means the email form is showing, and collapsing
     * it switches the form back to SIGN_IN.
     */
    private lateinit var bottomEmailLogin: BottomSheetBehavior<ConstraintLayout>

    /**
     * Every result is forwarded, so the Google sign-in result started in onClick reaches the view
     * model here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        registrationViewModel.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Every path that calls finish gets the slide-down exit animation from here.
     */
    override fun finish() {
        super.finish()
        this.overridePendingTransition(R.anim.hold, R.anim.push_down)
    }


    /**
     * The order matters: setupBottomSheet and setupRegistrationViewModel must run before anything
     * reads bottomEmailLogin or registrationViewModel, or the lateinit access throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SocialNetworksHelper.init(this)
        setContentView(R.layout.registration_activity)
        this.overridePendingTransition(R.anim.push_up, R.anim.hold)
        setupBottomSheet()
        setupRegistrationViewModel()
        registerObservers()
        setClickListeners()
        localizeTexts()
        setupEmailButton()
        // Runs after the observers are registered, so the skip and social-visibility values it
        // produces have views to land on.
        registrationViewModel.checkForButtonsVisibility()
        registrationViewModel.setupSocialNetworks(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        registrationViewModel.destroy()
    }

    /**
     * Back is consumed here: it reports RESULT_CANCELED and closes without first collapsing an
     * open email sheet, and returning true stops the default back handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED, Intent().putExtra("appPaCkaGe", packageName))
            finish()
            this.overridePendingTransition(R.anim.hold, R.anim.push_down)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * No RecyclerView is supplied to the base class for this screen.
     */
    override fun getScrollView(): RecyclerView? = null

    /**
     * Only the request code and grant results are passed on; the outcome reaches the UI through
     * permissionLiveData.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        registrationViewModel.handlePermissionsResult(requestCode, grantResults)
    }

    override fun onClick(buttonView: View) {
        when (buttonView.id) {
            R.id.facebookCustomLogin -> {
                Logger.logD("RegistrationActivity: FACEBOOK LOGIN button pressed")
                registrationViewModel.handleFacebookClick(this)
            }
            R.id.twitterCustomLogin -> {
                Logger.logD("RegistrationActivity: TWITTER LOGIN button pressed")
                registrationViewModel.handleTwitterClick(this)
            }
            R.id.googleCustomLogin -> {
                Logger.logD("RegistrationActivity: GOOGLE LOGIN button pressed")
                // The intent comes from the view model; its result returns through
                // onActivityResult.
                startActivityForResult(registrationViewModel.googleIntent, RC_SIGN_IN)
            }
            R.id.emailCustomLogin -> {
                // Only expands the sheet; which form appears depends on the current
                // emailTypeLiveData value, which collapsing resets to SIGN_IN.
                bottomEmailLogin.state = BottomSheetBehavior.STATE_EXPANDED
            }
            R.id.skipLogin -> {
                Logger.logD("RegistrationActivity: SKIP LOGIN button pressed")
                showCancelDialog()
            }
            R.id.signButton -> {
                // All five fields are read even in sign-in mode, where name, surname and repeat
                // password are hidden; the result comes back through validationLiveData.
                val name = findViewById<TextInputEditText>(R.id.registrationName).text.toString()
                val surname = findViewById<TextInputEditText>(R.id.registrationSeName).text.toString()
                val email = findViewById<TextInputEditText>(R.id.registrationEmail).text.toString()
                val password = findViewById<TextInputEditText>(R.id.registrationPassword).text.toString()
                val repeatPassword = findViewById<TextInputEditText>(R.id.registrationPassword2).text.toString()
                registrationViewModel.makeValidation(name, surname, email, password, repeatPassword)
            }
            R.id.noAccountButton -> {
                // Switching to SIGN_UP makes the emailTypeLiveData observer reveal the sign-up
                // fields; the email and password errors left over from sign-in are cleared here.
                registrationViewModel.changeEmailType(RegistrationRepository.EmailType.SIGN_UP)
                findViewById<TextInputLayout>(R.id.nameParent).requestFocus()
                findViewById<TextInputLayout>(R.id.emailParent).error = null
                findViewById<TextInputLayout>(R.id.passwordParent).error = null
                findViewById<TextInputEditText>(R.id.registrationEmail).setHint(null)
            }
            // The avatar and its caption both start the permission check; the outcome is handled
            // by PermissionObserver.
            R.id.registrationAvatar,
            R.id.avatarDescription -> {
                registrationViewModel.checkForReadPermission()
            }
            R.id.exitRegistration -> {
                Logger.logD("RegistrationActivity: CLOSE LOGIN button pressed")
                // Close first collapses an open sheet and wipes the form; only with the sheet not
                // expanded does it leave the screen, through the confirm dialog when skip is
                // enabled or directly otherwise.
                when (bottomEmailLogin.state) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        bottomEmailLogin.state = BottomSheetBehavior.STATE_COLLAPSED
                        clearEmailFields()
                    }
                    else -> {
                        if (registrationViewModel.skipLiveData.value!!) {
                            showCancelDialog()
                        } else {
                            setResult(RESULT_CANCELED, Intent().putExtra("appPaCkaGe", packageName))
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the resource drawable so the tint works through DrawableCompat on older API levels;
     * the !! throws if the resource id does not resolve.
     */
    private fun changeImageColor(image: Int, color: Int): Drawable {
        val drawable = AppCompatResources.getDrawable(this, image)
        val wrapDrawable: Drawable = DrawableCompat.wrap(drawable!!)
        DrawableCompat.setTint(wrapDrawable, color)
        return wrapDrawable
    }

    /**
     * Resets text and error on all five fields so a reopened sheet starts empty; called when close
     * collapses the sheet.
     */
    private fun clearEmailFields() {
        findViewById<TextInputEditText>(R.id.registrationName).setText("")
        findViewById<TextInputEditText>(R.id.registrationSeName).setText("")
        findViewById<TextInputEditText>(R.id.registrationEmail).setText("")
        findViewById<TextInputEditText>(R.id.registrationPassword).setText("")
        findViewById<TextInputEditText>(R.id.registrationPassword2).setText("")
        findViewById<TextInputLayout>(R.id.nameParent).error = null
        findViewById<TextInputLayout>(R.id.seNameParent).error = null
        findViewById<TextInputLayout>(R.id.emailParent).error = null
        findViewById<TextInputLayout>(R.id.passwordParent).error = null
        findViewById<TextInputLayout>(R.id.password2Parent).error = null
    }

    /**
     * Most views send their layout text or hint through LocaleUtils.getString, so the text set in
     * the layout is what gets localised; the first-name, last-name and repeat-password hints use
     * string resources instead.
     */
    private fun localizeTexts() {
        findViewById<TextView>(R.id.registrationHeader).text = LocaleUtils.getInstance().getString(findViewById<TextView>(R.id.registrationHeader).text)
        findViewById<TextView>(R.id.registrationDescription).text = LocaleUtils.getInstance().getString(findViewById<TextView>(R.id.registrationDescription).text)
        findViewById<MaterialButton>(R.id.facebookCustomLogin).text = LocaleUtils.getInstance().getString(findViewById<MaterialButton>(R.id.facebookCustomLogin).text)
        findViewById<MaterialButton>(R.id.googleCustomLogin).text = LocaleUtils.getInstance().getString(findViewById<MaterialButton>(R.id.googleCustomLogin).text)
        findViewById<MaterialButton>(R.id.twitterCustomLogin).text = LocaleUtils.getInstance().getString(findViewById<MaterialButton>(R.id.twitterCustomLogin).text)
        findViewById<MaterialButton>(R.id.emailCustomLogin).text = LocaleUtils.getInstance().getString(findViewById<MaterialButton>(R.id.emailCustomLogin).text)
        findViewById<MaterialButton>(R.id.skipLogin).text = LocaleUtils.getInstance().getString(findViewById<MaterialButton>(R.id.skipLogin).text)
        findViewById<TextView>(R.id.avatarDescription).text = LocaleUtils.getInstance().getString(findViewById<TextView>(R.id.avatarDescription).text)
        findViewById<TextInputLayout>(R.id.nameParent).hint = LocaleUtils.getInstance().getString(R.string.registration_fist_name)
        findViewById<TextInputLayout>(R.id.seNameParent).hint = LocaleUtils.getInstance().getString(R.string.registration_last_name)
        findViewById<TextInputLayout>(R.id.emailParent).hint = LocaleUtils.getInstance().getString(findViewById<TextInputLayout>(R.id.emailParent).hint)
        findViewById<TextInputLayout>(R.id.passwordParent).hint = LocaleUtils.getInstance().getString(findViewById<TextInputLayout>(R.id.passwordParent).hint)
        findViewById<TextInputLayout>(R.id.password2Parent).hint = LocaleUtils.getInstance().getString(R.string.repeat_password_hint)
        findViewById<MaterialButton>(R.id.signButton).text = LocaleUtils.getInstance().getString(findViewById<MaterialButton>(R.id.signButton).text)
        findViewById<MaterialButton>(R.id.noAccountButton).text = LocaleUtils.getInstance().getString(findViewById<MaterialButton>(R.id.noAccountButton).text)
    }

    private fun registerObservers() {
        // The skip button is shown only while skipLiveData is true and is removed from layout
        // otherwise.
        registrationViewModel.skipLiveData.observe(this, Observer { skipVisibility ->
            findViewById<MaterialButton>(R.id.skipLogin).visibility = if (skipVisibility) View.VISIBLE else View.GONE
        })

        registrationViewModel.registrationLiveData.observe(this, RegistrationObserver(this))

        // getValue throws NoSuchElementException unless the map holds all three keys FACEBOOK,
        // GOOGLE and TWITTER.
        registrationViewModel.socialVisibilityLiveData.observe(this, Observer { visibilityMap ->
            val facebookVisibility = if (visibilityMap.getValue(RegistrationRepository.LoginType.FACEBOOK)) View.VISIBLE else View.GONE
            val googleVisibility = if (visibilityMap.getValue(RegistrationRepository.LoginType.GOOGLE)) View.VISIBLE else View.GONE
            val twitterVisibility = if (visibilityMap.getValue(RegistrationRepository.LoginType.TWITTER)) View.VISIBLE else View.GONE
            findViewById<MaterialButton>(R.id.facebookCustomLogin).visibility = facebookVisibility
            findViewById<MaterialButton>(R.id.googleCustomLogin).visibility = googleVisibility
            findViewById<MaterialButton>(R.id.twitterCustomLogin).visibility = twitterVisibility
        })

        // A null message is ignored; otherwise the progress bar is hidden, and callOnClick runs
        // the onClick branch for noAccountButton directly, switching to sign-up mode and clearing
        // the email and password errors.
        registrationViewModel.errorUserLiveData.observe(this, Observer { errorMessage ->
            if (errorMessage != null) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
                findViewById<ProgressBar>(R.id.loginInProcess).visibility = View.GONE
                //After an error the email form is shown again in sign up mode
                findViewById<MaterialButton>(R.id.noAccountButton).callOnClick()
            }
        })

        // SIGN_UP shows the sign-up layout; any other type shows the sign-in layout.
        registrationViewModel.emailTypeLiveData.observe(this, Observer { emailType ->
            setEmailLoginControlVisibility(emailType == RegistrationRepository.EmailType.SIGN_UP)
        })

        // An empty map means validation passed: the whole form is hidden in authorization mode,
        // progress is shown and authorization starts. Otherwise only the keys present set an
        // error, so a map holding just USER_EMAIL marks only emailParent, and errors already on
        // other fields stay.
        registrationViewModel.validationLiveData.observe(this, Observer { error ->
            if (error.isEmpty()) {
                setEmailLoginControlVisibility(isVisible = false, isAuthorization = true)
                findViewById<ProgressBar>(R.id.loginInProcess).visibility = View.VISIBLE
                registrationViewModel.makeEmailAuthorization()
            } else {
                if (error[RegistrationRepository.ValidationResponse.USER_NAME] != null) findViewById<TextInputLayout>(R.id.nameParent).error = error[RegistrationRepository.ValidationResponse.USER_NAME]
                if (error[RegistrationRepository.ValidationResponse.USER_SENAME] != null) findViewById<TextInputLayout>(R.id.seNameParent).error = error[RegistrationRepository.ValidationResponse.USER_SENAME]
                if (error[RegistrationRepository.ValidationResponse.USER_EMAIL] != null) findViewById<TextInputLayout>(R.id.emailParent).error = error[RegistrationRepository.ValidationResponse.USER_EMAIL]
                if (error[RegistrationRepository.ValidationResponse.USER_PASSWORD] != null) findViewById<TextInputLayout>(R.id.passwordParent).error = error[RegistrationRepository.ValidationResponse.USER_PASSWORD]
                if (error[RegistrationRepository.ValidationResponse.USER_REPEAT_PASS] != null) findViewById<TextInputLayout>(R.id.password2Parent).error = error[RegistrationRepository.ValidationResponse.USER_REPEAT_PASS]
            }
        })

        registrationViewModel.permissionLiveData.observe(this, PermissionObserver(this))

        // A null photo is ignored, so the current avatar stays.
        registrationViewModel.imageLiveData().observe(this, Observer { userPhoto ->
            if (userPhoto != null) {
                findViewById<CircularImageView>(R.id.registrationAvatar).setImageBitmap(userPhoto)
            }
        })
    }

    /**
     * All ten views route to this activity's onClick.
     */
    private fun setClickListeners() {
        findViewById<MaterialButton>(R.id.facebookCustomLogin).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.googleCustomLogin).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.twitterCustomLogin).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.skipLogin).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.emailCustomLogin).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.noAccountButton).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.signButton).setOnClickListener(this)
        findViewById<ImageView>(R.id.exitRegistration).setOnClickListener(this)
        findViewById<CircularImageView>(R.id.registrationAvatar).setOnClickListener(this)
        findViewById<TextView>(R.id.avatarDescription).setOnClickListener(this)
    }

    /**
     * With isAuthorization false it toggles between sign-up (isVisible true) and sign-in layouts;
     * with isAuthorization true every one of the nine controls simply takes the same visibility,
     * which the validation observer uses to hide the form while authorizing.
     */
    private fun setEmailLoginControlVisibility(isVisible: Boolean, isAuthorization: Boolean = false) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        if (!isAuthorization) {
            findViewById<CircularImageView>(R.id.registrationAvatar).visibility = visibility
            findViewById<TextView>(R.id.avatarDescription).visibility = visibility
            findViewById<TextInputLayout>(R.id.nameParent).visibility = visibility
            findViewById<TextInputLayout>(R.id.seNameParent).visibility = visibility
            findViewById<TextInputLayout>(R.id.password2Parent).visibility = visibility
            // Inverted on purpose: the switch-to-sign-up button shows only in sign-in mode.
            findViewById<MaterialButton>(R.id.noAccountButton).visibility = if (isVisible) View.GONE else View.VISIBLE
            findViewById<MaterialButton>(R.id.signButton).visibility = View.VISIBLE
            findViewById<TextInputLayout>(R.id.emailParent).visibility = View.VISIBLE
            findViewById<TextInputLayout>(R.id.passwordParent).visibility = View.VISIBLE
            //update constraint
            val constraintSet = ConstraintSet()
            constraintSet.clone(findViewById<ConstraintLayout>(R.id.rootRegistrationView))
            if (isVisible) {
                findViewById<MaterialButton>(R.id.signButton).text = LocaleUtils.getInstance().getString(R.string.sign_up)
                constraintSet.connect(R.id.emailCoordinator, ConstraintSet.TOP, com.bralevio.wls_98358969.rc.R.id.exitRegistration, ConstraintSet.BOTTOM)
            } else {
                findViewById<MaterialButton>(R.id.signButton).text = LocaleUtils.getInstance().getString(R.string.sign_in)
                constraintSet.connect(R.id.emailCoordinator, ConstraintSet.TOP, com.bralevio.wls_98358969.rc.R.id.registrationHeader, ConstraintSet.BOTTOM)
            }
            constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.rootRegistrationView))
        } else {
            findViewById<CircularImageView>(R.id.registrationAvatar).visibility = visibility
            findViewById<TextView>(R.id.avatarDescription).visibility = visibility
            findViewById<TextInputLayout>(R.id.nameParent).visibility = visibility
            findViewById<TextInputLayout>(R.id.seNameParent).visibility = visibility
            findViewById<TextInputLayout>(R.id.emailParent).visibility = visibility
            findViewById<TextInputLayout>(R.id.passwordParent).visibility = visibility
            findViewById<TextInputLayout>(R.id.password2Parent).visibility = visibility
            findViewById<MaterialButton>(R.id.noAccountButton).visibility = visibility
            findViewById<MaterialButton>(R.id.signButton).visibility = visibility
        }
    }

    private fun setSkipAvailable() {
        // Defaults to false when the launching intent does not carry the extra.
        val skipAvailable = intent.getBooleanExtra(IS_SKIP_AVAILABLE, false)
        registrationViewModel.setSkipAvailable(skipAvailable)
    }

    private fun setupBottomSheet() {
        // isFitToContents false lets the sheet use its half-expanded position as well as collapsed
        // and expanded.
        bottomEmailLogin = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.bottomEmailAuthorization))
        bottomEmailLogin.isFitToContents = false
        bottomEmailLogin.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, so the background
                // blends from white to accent; at 0.5 it is the midpoint of the two colours.
                val colorForHeader = ColorUtils.blendARGB(
                        ContextCompat.getColor(this@RegistrationActivity, R.color.white),
                        ContextCompat.getColor(this@RegistrationActivity, R.color.accent), slideOffset)
                findViewById<TextView>(R.id.registrationHeader).background = ColorDrawable(colorForHeader)
                findViewById<ConstraintLayout>(R.id.rootRegistrationView).background = ColorDrawable(colorForHeader)
                //get color for the header text and the close icon
                val colorForTitle = ColorUtils.blendARGB(
                        ContextCompat.getColor(this@RegistrationActivity, R.color.black),
                        ContextCompat.getColor(this@RegistrationActivity, R.color.white), slideOffset)
                findViewById<TextView>(R.id.registrationHeader).setTextColor(colorForTitle)
                // A freshly tinted close drawable is built on every slide event.
                findViewById<ImageView>(R.id.exitRegistration).setImageDrawable(changeImageColor(R.drawable.ic_dialog_close_light, colorForTitle))
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Settled states set exact colours, because the last onSlide offset need not
                    // be exactly 0 or 1.
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        findViewById<TextView>(R.id.registrationHeader).background = ColorDrawable(ContextCompat.getColor(this@RegistrationActivity, R.color.accent))
                        findViewById<ConstraintLayout>(R.id.rootRegistrationView).background = ColorDrawable(ContextCompat.getColor(this@RegistrationActivity, R.color.accent))
                        findViewById<TextView>(R.id.registrationHeader).setTextColor(ContextCompat.getColor(this@RegistrationActivity, R.color.white))
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        findViewById<TextView>(R.id.registrationHeader).background = ColorDrawable(ContextCompat.getColor(this@RegistrationActivity, R.color.white))
                        findViewById<TextView>(R.id.registrationHeader).setTextColor(ContextCompat.getColor(this@RegistrationActivity, R.color.black))
                        // The collapsed root returns to app_bg, not white, and the form is
                        // switched back to SIGN_IN so the next expand starts in sign-in mode.
                        findViewById<ConstraintLayout>(R.id.rootRegistrationView).background = ColorDrawable(ContextCompat.getColor(this@RegistrationActivity, R.color.app_bg))
                        registrationViewModel.changeEmailType(RegistrationRepository.EmailType.SIGN_IN)
                    }
                    else -> Logger.logD("RegistrationActivity : Some BottomSheet state came. Ignore it")
                }
            }
        })
    }

    private fun setupEmailButton() {
        // KITKAT_WATCH is API 20; on that level and below the email icon is tinted by hand with
        // the accent colour, while newer levels keep the layout icon as it is.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            findViewById<MaterialButton>(R.id.emailCustomLogin)
                    .icon = changeImageColor(R.drawable.ic_email, ContextCompat.getColor(this, R.color.accent))
        }
    }

    private fun setupRegistrationViewModel() {
        // Built directly over RegistrationManager and the client features from SollavoDataStore;
        // its lifetime is tied to this activity, which calls destroy in onDestroy.
        registrationViewModel = RegistrationViewModel(RegistrationRepository(
                RegistrationManager.getInstance(this),
                SollavoDataStore.getInstance().clientFeatures
        ))
        // Must follow the assignment above, since setSkipAvailable calls into
        // registrationViewModel.
        setSkipAvailable()
    }

    private fun showCancelDialog() {
        // The skipped flag is written only when the user confirms with the positive button.
        AlertDialog.Builder(this).apply {
            setMessage(LocaleUtils.getInstance().getString(R.string.registration_skip_message))
            setPositiveButton(LocaleUtils.getInstance().getString(R.string.rationale_dialog_positive_button), object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    PreferenceSettings.getInstance().isAuthorizationSkipped = true
                    dialog.dismiss()
                    // Reports the same cancelled result with the package-name extra as the back
                    // key and close button.
                    this@RegistrationActivity.setResult(RESULT_CANCELED, Intent().putExtra("appPaCkaGe", packageName))
                    finish()
                }
            })
            show()
        }
    }
}
