/*
 * Shows one sponsor's details. onCreate rebuilds a Person from the JSON string in the "sponsor"
 * argument and loads the cached organisation. Base-class hooks then find views in initViews,
 * attach handlers in bindViews, style views in applyTheme and fill them through onLayoutReady,
 * which calls bindSponsor. bindSponsor reads both the views and onCreate's data, so it must run
 * after both. Fields are used by role: companyMedia as phone, companyWebsite as email address,
 * companyTag as web address, companyTitle as about text, companyPhone as logo URL and
 * companyContact as cover images.
 */
package app.sponsors

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feature.OrganisationRepository
import app.json.JsonHelper
import app.ui.base.BaseStarterFragment
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.UiUtils
import com.squareup.picasso.Picasso
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.Network
import io.aida.plato.models.Person
import io.aida.plato.app.R
import java.util.Arrays

class SponsorDetailFragment : BaseStarterFragment() {

    private lateinit var title: TextView
    private lateinit var coverImage: CoverImageView
    private lateinit var logoImage : ImageView
    private lateinit var card : View
    private lateinit var emailCard : View
    private lateinit var email : TextView
    private lateinit var emailLabel : TextView
    private lateinit var webCard : View
    private lateinit var web : TextView
    private lateinit var webLabel : TextView
    private lateinit var phoneCard : View
    private lateinit var phone : TextView
    private lateinit var phoneLabel : TextView
    private lateinit var aboutCard : View
    private lateinit var aboutText : TextView
    private lateinit var aboutLabel : TextView
    private lateinit var phoneIcon: ImageView
    private lateinit var emailIcon: ImageView
    private lateinit var webIcon: ImageView
    private lateinit var sponsorList: RecyclerView
    private lateinit var webSeparator: View
    private lateinit var emailSeparator: View
    private lateinit var phoneSeparator: View
    private lateinit var aboutSeparator: View
    /**
     * Set in onCreate and read by bindSponsor and all three click handlers.
     */
    private lateinit var sponsor : Person
    /**
     * Only its store config image URL is used, as the fallback logo.
     */
    private lateinit var event : Network

    /**
     * ACTION_DIAL only pre-fills the dialler with companyMedia and places no call, so no call
     * permission is involved.
     */
    private fun dialPhone(view: View) {
        val uri = Uri.parse("tel:" + sponsor.companyMedia)
        val intent = Intent(Intent.ACTION_DIAL, uri)
        requireActivity().startActivity(intent)
    }

    /**
     * The address is companyWebsite. It goes both into the mailto data and in as the single entry
     * of EXTRA_EMAIL; subject and text extras are also set.
     */
    private fun sendEmail(view: View) {
        val email = Intent(Intent.ACTION_SEND)
        email.setData(Uri.parse("mailto:" + sponsor.companyWebsite))
        email.setType("message/rfc822")

        val emailTo : Array<String?> = arrayOf(sponsor.companyWebsite)
        val extras = emailTo
        IntentExtrasBuilder(email)
                .putStringArray(Intent.EXTRA_EMAIL, extras)
                .putString(Intent.EXTRA_SUBJECT, "")
                .putString(Intent.EXTRA_TEXT, "")
                .applyExtras()
        requireActivity().startActivity(email)
    }

    private fun openWebsite(view: View) {
        var url = sponsor.companyTag
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            url = "http://" + sponsor.companyTag
        }

        val web = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(web)
    }

    /*
    * Bind data to the UI views
    */
    private fun bindSponsor()  {
        // Every view written below must already be found by initViews.
        this.title.text = sponsor.companyName

        // The cover is shown only when companyContact has items, and the whole list is handed to
        // CoverImageView.
        if (sponsor.companyContact.getItems().size > 0) {
            this.coverImage.visibility = View.VISIBLE
            this.coverImage.setCover(sponsor.companyContact)
        } else {
            this.coverImage.visibility = View.GONE
        }

        var url : String?
        if (StringUtils.isNotEmpty(sponsor.companyPhone)) {
            // companyPhone is the logo URL, with the organisation's store image as the fallback.
            // Both loads go straight into the ImageView with no placeholder.
            url = sponsor.companyPhone!!
            Picasso.get().load(url).into(this.logoImage)

        } else {
            url = event.getStoreConfig().imageUrl
            Picasso.get().load(url).into(this.logoImage)
        }

        // The about card disappears when companyTitle is empty, leaving its text unset.
        if (StringUtils.isNotEmpty(sponsor.companyTitle)) {
            this.aboutText.text = sponsor.companyTitle
        } else {
            this.aboutCard.visibility = View.GONE
        }

        // Each contact card is hidden when its field is empty, so its click handler cannot be
        // reached without a value to act on.
        if (StringUtils.isEmpty(sponsor.companyWebsite)) {
            this.emailCard.visibility = View.GONE
        } else {
            this.email.text = sponsor.companyWebsite
        }

        if (StringUtils.isEmpty(sponsor.companyMedia)) {
            this.phoneCard.visibility = View.GONE
        } else {
            this.phone.text = sponsor.companyMedia
        }

        if (StringUtils.isEmpty(sponsor.companyTag)) {
            this.webCard.visibility = View.GONE
        } else {
            this.web.text = sponsor.companyTag
        }

        //localisation for labels is handled here
        this.aboutLabel.text = this.localiser.getString("global.labels.about")
        // Labels are set on every bind, including labels on cards that were just hidden.
        this.emailLabel.text = this.localiser.getString("global.labels.email")
        this.phoneLabel.text = this.localiser.getString("global.labels.phone")
        this.webLabel.text = this.localiser.getString("global.labels.web")
    }

    public override fun onScreenResumed() {}
    /**
     * Fills the views before showing any tooltip, so a tooltip sees the bound content.
     */
    protected override fun onLayoutReady() {
        this.bindSponsor()
        this.showTooltipIfNeeded()
    }

    protected override fun contentLayoutId() : Int {
        return R.layout.sponsor
    }

    /**
     * Needs the card views from initViews. Each handler reads sponsor only when tapped, after
     * onCreate has set it.
     */
    protected override fun bindViews() {
        this.phoneCard.setOnClickListener(View.OnClickListener { dialPhone(it) })
        this.emailCard.setOnClickListener(View.OnClickListener { sendEmail(it) })
        this.webCard.setOnClickListener(View.OnClickListener{openWebsite(it)})
    }

    public override fun initViews() {
        this.card = requireView().findViewById(R.id.card)
        this.title = requireView().findViewById(com.facebook.R.id.title)
        this.coverImage = requireView().findViewById(R.id.cover_image)
        this.logoImage = requireView().findViewById(R.id.logo_image)
        this.emailCard = requireView().findViewById(R.id.email_card)
        this.email = requireView().findViewById(R.id.email)
        this.emailLabel = requireView().findViewById(R.id.email_label)
        this.webCard = requireView().findViewById(R.id.web_card)
        this.web = requireView().findViewById(R.id.web)
        this.webLabel = requireView().findViewById(R.id.web_label)
        this.phoneCard = requireView().findViewById(R.id.phone_card)
        this.phone = requireView().findViewById(R.id.phone)
        this.phoneLabel = requireView().findViewById(R.id.phone_label)
        this.aboutCard = requireView().findViewById(R.id.about_card)
        this.aboutLabel = requireView().findViewById(R.id.about_label)
        this.aboutText = requireView().findViewById(R.id.about)
        this.phoneIcon = requireView().findViewById(R.id.phone_icon)
        this.emailIcon = requireView().findViewById(R.id.email_icon)
        this.webIcon = requireView().findViewById(R.id.web_icon)
        this.sponsorList = requireView().findViewById(R.id.list)
        // The layout carries a list view that this screen never fills, so it is hidden.
        this.sponsorList.visibility = View.GONE
        this.webSeparator = requireView().findViewById(R.id.card_separator_web)
        this.emailSeparator = requireView().findViewById(R.id.card_separator_email)
        this.phoneSeparator = requireView().findViewById(R.id.card_separator_phone)
        this.aboutSeparator = requireView().findViewById(R.id.card_separator_about)
    }

    /**
     * Cards get accent text, labels and tinted icons get the secondary colour, and separators get
     * the accent text colour. Background colours do not depend on sponsor data, so this can run
     * before or after bindSponsor.
     */
    public override fun applyTheme() {
        //background gradient
        themer.applyCardGradient(requireView())
        themer.styleCardWithAccentText(this.card, Arrays.asList(this.title), arrayListOf())
        themer.styleCardWithAccentText(this.emailCard, Arrays.asList(this.email), arrayListOf())
        themer.styleCardWithAccentText(this.phoneCard, Arrays.asList(this.phone), arrayListOf())
        themer.styleCardWithAccentText(this.aboutCard, Arrays.asList<TextView>(this.aboutLabel, this.aboutText), arrayListOf())
        themer.styleCardWithAccentText(this.webCard, Arrays.asList(this.web), arrayListOf())
        this.emailLabel.setTextColor(themer.getSecondaryColor())
        this.webLabel.setTextColor(themer.getSecondaryColor())
        this.phoneLabel.setTextColor(themer.getSecondaryColor())

        this.phoneIcon.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.phone_black_filled, themer.getSecondaryColor()))
        this.emailIcon.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.email_black_filled, themer.getSecondaryColor()))
        this.webIcon.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.open_web_black_filled, themer.getSecondaryColor()))

        this.webSeparator.setBackgroundColor(themer.getAccentTextColor())
        this.phoneSeparator.setBackgroundColor(themer.getAccentTextColor())
        this.aboutSeparator.setBackgroundColor(themer.getAccentTextColor())
        this.emailSeparator.setBackgroundColor(themer.getAccentTextColor())
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment must be created with a "sponsor" string argument holding JSON. A missing
        // arguments bundle or key throws NullPointerException here.
        val sponsorStr = arguments!!.getString("sponsor")!!
        val sponsorJson = JsonHelper.parseObject(sponsorStr)
        this.sponsor = Person(sponsorJson)

        // Loaded once per fragment at the base class's level; bindSponsor uses it only for the
        // fallback logo.
        this.event = OrganisationRepository(requireActivity(), level).getCachedOrganisation()
    }
}
