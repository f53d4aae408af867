/*
 * Shows one exhibitor's detail screen. onCreate parses the exhibitor JSON from the fragment
 * arguments into an Exhibitor and loads the cached Organisation. initViews stores each card,
 * label, icon and list of the exhibitor layout in nullable fields. applyTheme colours and
 * localises those views, and onLayoutReady fills them from the exhibitor, hiding each card whose
 * source value is empty. The phone, email and web cards start dial, send and view intents when
 * tapped. Nearly every method dereferences these fields with !!, so each one relies on onCreate
 * and initViews having run first.
 */
package app.exhibitor

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.OrganisationRepository
import app.json.JsonHelper
import app.ui.base.BaseStarterFragment
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.UiUtils
import com.squareup.picasso.Picasso
import image.loader.ImageLoadTarget
import io.aida.plato.models.EntryList2
import io.aida.plato.models.Exhibitor
import io.aida.plato.models.Album as Gallery
import io.aida.plato.models.Organisation
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class ExhibitorFragment : BaseStarterFragment() {
    /**
     * Views found in initViews. They stay null until then, and each later use asserts non-null
     * with !!.
     */
    private var addressCard: View? = null
    private var webSeparator: View? = null
    private var contactPersonSeparator: View? = null
    /**
     * Cached organisation from onCreate. bindExhibitor reads its store icon URL only when the
     * exhibitor has no logo URL of its own.
     */
    private var exhibitorWrapper: Organisation? = null
    private var productsLabel: TextView? = null
    private var aboutLabel: TextView? = null
    private var contactPersonView: TextView? = null
    private var webIcon: ImageView? = null
    private var phoneIcon: ImageView? = null
    private var addressSeparator: View? = null
    private var emailSeparator: View? = null
    private var productsList: RecyclerView? = null
    private var contactPersonIcon: ImageView? = null
    private var contactPersonCard: View? = null
    /**
     * Built in onCreate from the "exhibitor" argument. Every binder and click handler reads it
     * through !!.
     */
    private var exhibitor: Exhibitor? = null
    private var aboutSeparator: View? = null
    private var emailIcon: ImageView? = null
    private var productsCard: View? = null
    private var contactPersonLabel: TextView? = null
    private var documentsCard: View? = null
    private var phoneLabel: TextView? = null
    private var documentsLabel: TextView? = null
    private var emailLabel: TextView? = null
    private var productsSeparator: View? = null
    private var webLabel: TextView? = null
    private var documentsList: RecyclerView? = null
    private var addressLabel: TextView? = null
    private var emailCard: View? = null

    /**
     * Header card views (name, hall, stall, categories, logo) plus the about, web and phone cards,
     * styled in applyTheme.
     */
    private var cardView: View? = null
    private var logoView: ImageView? = null
    private var nameView: TextView? = null
    private var hallView: TextView? = null
    private var stallView: TextView? = null
    private var webView: TextView? = null
    private var categoriesView: TextView? = null
    private var addressView: TextView? = null
    private var emailView: TextView? = null
    private var phoneView: TextView? = null
    private var aboutView: TextView? = null
    private var aboutCard: View? = null
    private var webCard: View? = null
    private var phoneCard: View? = null
    private var phoneSeparator: View? = null

    /**
     * Dials the number held in companyAddress, which is the same field bindExhibitor shows in the
     * phone card, so the shown and dialled numbers match. For example, "+44 20 1234" becomes
     * "tel:+44 20 1234". ACTION_DIAL only opens the dialer with the number filled in; it places no
     * call. A null or empty value does nothing, and any exception from starting the activity is
     * caught and logged.
     */
    private fun callExhibitor(v: View) {
        try {
            if (exhibitor!!.companyAddress != null && exhibitor!!.companyAddress!!.isNotEmpty()) {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + exhibitor!!.companyAddress)
                startActivity(intent)
            }
        } catch (e: Exception) {
            Log.e("ExhibitorFragment", "Call Swahaa!", e)
        }

    }

    /**
     * Opens a chooser over apps that take a plain-text ACTION_SEND, with companyEmail as the only
     * recipient in EXTRA_EMAIL. A null or empty address does nothing, and any exception is caught
     * and logged.
     */
    private fun sendEmail(view: View) {
        try {
            if (exhibitor!!.companyEmail != null && exhibitor!!.companyEmail!!.isNotEmpty()) {
                val i = Intent(Intent.ACTION_SEND)
                i.type = "text/plain"
                val emailDetails = arrayOf<String>(exhibitor!!.companyEmail!!)
                IntentExtrasBuilder(i)
                        .putStringArray(Intent.EXTRA_EMAIL, emailDetails)
                        .applyExtras()
                startActivity(Intent.createChooser(i, "Send Email"))
            }
        } catch (e: Exception) {
            Log.e("ExhibitorFragment", "Email Swahaa!", e)
        }

    }

    private fun openWebsite(view: View) {
        val url = exhibitor!!.companyTag
        val fullUrl = if (url == null || !url.startsWith("http://") && !url.startsWith("https://"))
            "http://$url"
        else
            url
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl))
        startActivity(intent)
    }

    /**
     * Copies exhibitor fields into the views, with one card per field. The mapping follows the
     * code, not the view names: companyAddress fills the phone card, companyDescription the
     * address card, companyTitle the about card and companyTag the web card. A card is set GONE
     * when its string is null or empty, so the layout closes up around it.
     */
    private fun bindExhibitor() {
        nameView!!.text = exhibitor!!.companyName

        // companyPhone is loaded as the logo image URL. When it has no text, the organisation's
        // store icon is loaded instead, which needs exhibitorWrapper to be non-null.
        if (StringUtils.hasText(exhibitor!!.companyPhone)) {
            Picasso.get().load(exhibitor!!.companyPhone).into(ImageLoadTarget(activity, logoView, true))
        } else {
            Picasso.get().load(exhibitorWrapper!!.storeConfig.iconUrl).into(ImageLoadTarget(activity, logoView, true))

        }

        if (StringUtils.isEmptyOrNull(exhibitor!!.contactName)) {
            contactPersonCard!!.visibility = View.GONE
        } else {
            contactPersonView!!.text = exhibitor!!.contactName
        }

        if (StringUtils.isEmptyOrNull(exhibitor!!.companyDescription)) {
            addressCard!!.visibility = View.GONE
        } else {
            addressView!!.text = exhibitor!!.companyDescription
        }

        if (StringUtils.isEmptyOrNull(exhibitor!!.companyEmail)) {
            emailCard!!.visibility = View.GONE
        } else {
            emailView!!.text = exhibitor!!.companyEmail
        }

        if (StringUtils.isEmptyOrNull(exhibitor!!.companyAddress)) {
            phoneCard!!.visibility = View.GONE
        } else {
            phoneView!!.text = exhibitor!!.companyAddress
        }

        if (StringUtils.isEmptyOrNull(exhibitor!!.companyTitle)) {
            aboutCard!!.visibility = View.GONE
        } else {
            aboutView!!.text = exhibitor!!.companyTitle
        }

        if (StringUtils.isEmptyOrNull(exhibitor!!.companyTag)) {
            webCard!!.visibility = View.GONE
        } else {
            webView!!.text = exhibitor!!.companyTag
        }

        // Stall and hall use INVISIBLE, so an empty value keeps its space in the header and the
        // neighbouring views do not move. The else branch sets VISIBLE explicitly, which undoes an
        // earlier INVISIBLE if this method runs again.
        if (StringUtils.isEmptyOrNull(exhibitor!!.stall)) {
            stallView!!.visibility = View.INVISIBLE
        } else {
            stallView!!.text = exhibitor!!.stall
            stallView!!.visibility = View.VISIBLE
        }

        if (StringUtils.isEmptyOrNull(exhibitor!!.hall)) {
            hallView!!.visibility = View.INVISIBLE
        } else {
            hallView!!.text = exhibitor!!.hall
            hallView!!.visibility = View.VISIBLE
        }

        // Categories are switched both ways like stall and hall, but an empty value collapses with
        // GONE.
        val categories = exhibitor!!.categoriesText
        if (StringUtils.isEmptyOrNull(categories)) {
            categoriesView!!.visibility = View.GONE
        } else {
            categoriesView!!.visibility = View.VISIBLE
            categoriesView!!.text = categories
        }


        // An empty list hides the card and skips adapter setup, so that list then has no adapter.
        // Products come from companyLocation's galleryItems; documents come from companyMedia.
        if (exhibitor!!.companyLocation.galleryItems.size == 0) {
            productsCard!!.visibility = View.GONE
        } else {
            productsCard!!.visibility = View.VISIBLE
            setupProducts(exhibitor!!.companyLocation)
        }

        if (exhibitor!!.companyMedia.size == 0) {
            documentsCard!!.visibility = View.GONE
        } else {
            documentsCard!!.visibility = View.VISIBLE
            setupDocuments(exhibitor!!.companyMedia)
        }
    }

    /**
     * Shows the documents in a horizontal, non-reversed list. The BrochureAdapter gets the
     * activity, the entries and this fragment's level, and is installed through wrapAdapter rather
     * than directly.
     */
    private fun setupDocuments(documents: EntryList2) {
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val adapter = BrochureAdapter(requireActivity(), documents, level)
        documentsList!!.layoutManager = layoutManager
        documentsList!!.adapter = wrapAdapter(adapter)
    }

    /**
     * Same setup as setupDocuments, but with album thumbnails built from the products gallery.
     */
    private fun setupProducts(products: Gallery) {
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val adapter = AlbumThumbnailAdapter(requireActivity(), products, level)
        productsList!!.layoutManager = layoutManager
        productsList!!.adapter = wrapAdapter(adapter)
    }

    override fun onScreenResumed() {

    }

    /**
     * Looks up the views in the inflated content layout; requireView throws if no view exists yet.
     * Lookups cast with "as" fail at once if an id is missing or has a different widget type.
     * Uncast lookups store null, which only fails later at a !!. The title is looked up by
     * com.facebook.R.id.title, not by this app's R.
     */
    override fun initViews() {
        cardView = requireView().findViewById(R.id.card)
        nameView = requireView().findViewById<View>(com.facebook.R.id.title) as TextView
        hallView = requireView().findViewById<View>(R.id.hall) as TextView
        stallView = requireView().findViewById<View>(R.id.stall) as TextView
        categoriesView = requireView().findViewById<View>(R.id.categories) as TextView
        logoView = requireView().findViewById<View>(R.id.logo_image) as ImageView

        contactPersonCard = requireView().findViewById(R.id.contact_person_card)
        contactPersonView = requireView().findViewById<View>(R.id.contact_person) as TextView
        contactPersonIcon = requireView().findViewById<View>(R.id.contact_person_icon) as ImageView
        contactPersonLabel = requireView().findViewById<View>(R.id.contact_person_label) as TextView

        phoneCard = requireView().findViewById(R.id.phone_card)
        phoneView = requireView().findViewById<View>(R.id.phone) as TextView
        phoneIcon = requireView().findViewById<View>(R.id.phone_icon) as ImageView
        phoneLabel = requireView().findViewById<View>(R.id.phone_label) as TextView

        emailView = requireView().findViewById<View>(R.id.email) as TextView
        emailCard = requireView().findViewById(R.id.email_card)
        emailIcon = requireView().findViewById<View>(R.id.email_icon) as ImageView
        emailLabel = requireView().findViewById<View>(R.id.email_label) as TextView

        addressView = requireView().findViewById<View>(R.id.address) as TextView
        addressCard = requireView().findViewById(R.id.address_card)
        addressLabel = requireView().findViewById<View>(R.id.address_label) as TextView

        aboutLabel = requireView().findViewById<View>(R.id.about_label) as TextView
        aboutView = requireView().findViewById<View>(R.id.about) as TextView
        aboutCard = requireView().findViewById(R.id.about_card)

        webView = requireView().findViewById<View>(R.id.web) as TextView
        webCard = requireView().findViewById(R.id.web_card)
        webIcon = requireView().findViewById<View>(R.id.web_icon) as ImageView
        webLabel = requireView().findViewById<View>(R.id.web_label) as TextView

        productsCard = requireView().findViewById(R.id.products_card)
        productsList = requireView().findViewById<View>(R.id.products_list) as RecyclerView
        productsLabel = requireView().findViewById<View>(R.id.products_label) as TextView

        documentsCard = requireView().findViewById(R.id.documents_card)
        documentsList = requireView().findViewById<View>(R.id.documents_list) as RecyclerView
        documentsLabel = requireView().findViewById<View>(R.id.documents_label) as TextView

        contactPersonSeparator = requireView().findViewById(R.id.card_separator_contact_person)
        webSeparator = requireView().findViewById(R.id.card_separator_web)
        addressSeparator = requireView().findViewById(R.id.card_separator_address)
        emailSeparator = requireView().findViewById(R.id.card_separator_email)
        phoneSeparator = requireView().findViewById(R.id.card_separator_phone)
        aboutSeparator = requireView().findViewById(R.id.card_separator_about)
        productsSeparator = requireView().findViewById(R.id.card_separator_products)
    }

    /**
     * Styles every card through the themer and tints the four contact icons with the secondary
     * colour. It also paints the separators in the accent text colour and sets the label texts
     * from localiser keys.
     */
    override fun applyTheme() {

        // The header card's four text views are styled together. Every styleCardWithAccentText
        // call here passes an empty list as its third argument.
        themer.styleCardWithAccentText(cardView!!,
                listOf(nameView, hallView, stallView, categoriesView),
                ArrayList())

        themer.applyCardGradient(requireView())
        themer.styleCardWithAccentText(emailCard!!, listOf(emailView!!), ArrayList())
        themer.styleCardWithAccentText(phoneCard!!, listOf(phoneView!!), ArrayList())
        themer.styleCardWithAccentText(aboutCard!!, listOf(aboutLabel, aboutView), ArrayList())
        themer.styleCardWithAccentText(webCard!!, listOf(webView!!), ArrayList())
        themer.styleCardWithAccentText(addressCard!!, listOf(addressView, addressLabel), ArrayList())
        themer.styleCardWithAccentText(contactPersonCard!!, listOf(contactPersonView!!), ArrayList())
        themer.styleCardWithAccentText(productsCard!!, listOf(productsLabel!!), ArrayList())
        themer.styleCardWithAccentText(documentsCard!!, listOf(documentsLabel!!), ArrayList())

        // Each icon is rebuilt as a bitmap from its drawable, tinted with the same secondary
        // colour used for the labels below.
        contactPersonIcon!!.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.person_black_filled, themer.getSecondaryColor()))
        phoneIcon!!.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.phone_black_filled, themer.getSecondaryColor()))
        emailIcon!!.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.email_black_filled, themer.getSecondaryColor()))
        webIcon!!.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.open_web_black_filled, themer.getSecondaryColor()))

        contactPersonSeparator!!.setBackgroundColor(themer.getAccentTextColor())
        addressSeparator!!.setBackgroundColor(themer.getAccentTextColor())
        webSeparator!!.setBackgroundColor(themer.getAccentTextColor())
        phoneSeparator!!.setBackgroundColor(themer.getAccentTextColor())
        aboutSeparator!!.setBackgroundColor(themer.getAccentTextColor())
        emailSeparator!!.setBackgroundColor(themer.getAccentTextColor())
        productsSeparator!!.setBackgroundColor(themer.getAccentTextColor())

        emailLabel!!.setTextColor(themer.getSecondaryColor())
        webLabel!!.setTextColor(themer.getSecondaryColor())
        phoneLabel!!.setTextColor(themer.getSecondaryColor())
        contactPersonLabel!!.setTextColor(themer.getSecondaryColor())

        // Labels are looked up by key, so a key missing from the localiser shows whatever
        // getString returns for it. For example, "global.labels.phone" gives the phone card's
        // label.
        productsLabel!!.text = localiser!!.getString("exhibitor.labels.products")
        documentsLabel!!.text = localiser!!.getString("exhibitor.labels.brochures")
        aboutLabel!!.text = localiser!!.getString("global.labels.about")
        addressLabel!!.text = localiser!!.getString("global.labels.address")
        emailLabel!!.text = localiser!!.getString("global.labels.email")
        phoneLabel!!.text = localiser!!.getString("global.labels.phone")
        webLabel!!.text = localiser!!.getString("global.labels.web")
        contactPersonLabel!!.text = localiser!!.getString("exhibitor.labels.contact_person")
    }

    /**
     * The "exhibitor" argument must hold the exhibitor as a JSON string. Missing arguments or a
     * missing key throw through !! before anything is parsed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        val exhibitor = args.getString("exhibitor")!!
        val exhibitorJO = JsonHelper.parseObject(exhibitor)
        this.exhibitor = Exhibitor(exhibitorJO)
        args.getString("feature_id")
        val organisationRepository = OrganisationRepository(requireActivity(), level)
        exhibitorWrapper = organisationRepository.getCachedOrganisation()
    }

    /**
     * Connects taps on the phone, email and web cards to their intent handlers. A card set GONE by
     * bindExhibitor is not drawn, so it takes no taps.
     */
    override fun bindViews() {

        phoneCard!!.setOnClickListener { v -> this.callExhibitor(v) }
        emailCard!!.setOnClickListener { v -> this.sendEmail(v) }
        webCard!!.setOnClickListener { v -> this.openWebsite(v) }
    }

    override fun contentLayoutId(): Int {
        return R.layout.exhibitor
    }

    /**
     * Fills the views from the exhibitor first, then calls showTooltipIfNeeded.
     */
    override fun onLayoutReady() {
        bindExhibitor()
        showTooltipIfNeeded()
    }

}
