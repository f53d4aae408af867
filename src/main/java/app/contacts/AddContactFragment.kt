/*
 * Shows one user as a contact to save: onCreate reads a feature id and a contact JSON from the
 * arguments and seeds the shared fields user, selectedCategory and selectedTags from them. When
 * the view is ready, bindUser fills the profile card, the selected-tags strip, the organisation
 * field list and the notes box, and applyTheme colours the screen and highlights the stored
 * category. These fields change at runtime in three ways: EventBus user updates replace user and
 * rebind, the three category buttons go through selectCategory, and onTagsSelected swaps the tag
 * selection. saveContact reads the three fields plus the notes text, stores a new UserNote and
 * finishes the hosting activity.
 */
package app.contacts

import agency.tango.android.avatarview.views.AvatarView
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.avatar.AvatarLoader
import presenters.ItemBinding
import app.feature.BadgeRepository
import app.feature.ContactsFeature
import app.feature.OrganisationRepository
import app.feature.ResultCallback
import app.feature.TagRepository
import app.ids.ViewIds
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.likes.ItemTypePair
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import app.ui.base.BaseStarterFragment
import app.ui.base.StringResolver
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Element
import com.otaliastudios.elements.Page
import com.otaliastudios.elements.Presenter
import com.otaliastudios.elements.Source
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.models.NameResolver
import io.aida.plato.models.NoteList3
import io.aida.plato.models.User2
import io.aida.plato.models.UserNote
import de.greenrobot.event.EventBus
import java.util.Arrays

class AddContactFragment : BaseStarterFragment() {

    /**
     * Starts as the contact's stored category and otherwise changes only in selectCategory, which
     * assigns it only when the value equals one of the three UserNote category constants; any
     * other value leaves it unchanged.
     */
    private var selectedCategory: Int = 0

    private lateinit var contact: UserNote

    /**
     * Starts as the contact's tags and is replaced as a whole by onTagsSelected; saveContact
     * writes it into the "tags" array through its toString form.
     */
    private lateinit var selectedTags: NoteList3

    /**
     * Assigned only when the tag picker opens; bindUser builds its own local adapter for the
     * selected-tags strip and leaves this field alone.
     */
    private lateinit var tagsAdapter: TagThumbnailAdapter

    private lateinit var imageLoader: AvatarLoader

    private lateinit var featureId: String

    private lateinit var user: User2

    private lateinit var myContactsService: ContactsFeature

    private lateinit var myContactTagsService: TagRepository

    private lateinit var organisationService: OrganisationRepository

    /**
     * The full set of tags the picker offers, first read from the local store in onLayoutReady.
     * When it is empty, the floating button saves an unsaved contact at once instead of opening
     * the picker.
     */
    private lateinit var myContactTags: NoteList3

    override fun contentLayoutId(): Int {
        return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.add_contact
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both arguments are required: a missing "feature_id" or "contact" string makes the !!
        // operators throw during onCreate, before any view exists.
        val extras = arguments
        featureId = extras?.getString("feature_id")!!
        val contactRaw = JsonHelper.parseObject(extras!!.getString("contact")!!)
        contact = UserNote(contactRaw)
        // From here on, edits go to user, selectedCategory and selectedTags rather than to
        // contact; bindUser still reads the notes and the tag count from contact.
        user = contact.getUser()
        selectedCategory = contact.category
        selectedTags = contact.getTags()

        // localiser supplies the badge action label in applyTheme and the success toast text in
        // saveContact.
        localiser = StringResolver(requireActivity(), level)

        BadgeRepository(requireActivity(), level)

        // The contacts and tag repositories are both scoped to featureId, so lookups and saves
        // happen within that feature only.
        myContactsService = ContactsFeature(
            requireActivity(),
            featureId,
            level
        )

        myContactTagsService = TagRepository(
            requireActivity(),
            featureId,
            level
        )

        organisationService = OrganisationRepository(
            requireActivity(),
            level
        )

        imageLoader = AvatarLoader()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super<BaseStarterFragment>.onViewCreated(view, savedInstanceState)
        // Registration is tied to the view's lifetime, with the matching unregister in
        // onDestroyView, because onEvent ends in bindUser, which needs requireView to succeed.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * EventBus delivers ItemTypePair posts here. The update is applied only when the item type
     * equals the User2 tag and the parsed user has the same id as the one on screen. For example,
     * an update for another user id is parsed and then dropped.
     */
    fun onEvent(item: ItemTypePair) {
        if (item.getType() == User2.CREATOR.getTAG()) {
            val json = JsonHelper.parseObject(item.getItem())
            val updated = User2(json)

            if (user.getId() == updated.getId()) {
                user = updated
                bindUser()
            }
        }
    }

    override fun onLayoutReady() {
        // The locally stored tags are used at once so the picker has data right away. A successful
        // remote fetch replaces the list without redrawing anything, so only a picker opened
        // afterwards shows the new tags.
        myContactTags = myContactTagsService.readAll() as NoteList3

        myContactTagsService.fetchRemote(
            object : ResultCallback<NoteList3>() {
                override fun onSuccess(result: NoteList3) {
                    myContactTags = result
                }

                override fun onError(errors: MutableList<String>?) {

                }
            })
    }

    /**
     * Replaces the whole selection. Nothing here redraws the selected-tags strip, so the new
     * choice shows in saveContact or at the next bindUser.
     */
    fun onTagsSelected(selected: NoteList3) {
        selectedTags = selected
    }

    /**
     * Both getters look the view up again on every access. Callers use !!, so the layout must
     * contain these ids.
     */
    private val tagScrim: View?
        get() = requireView().findViewById<View>(ViewIds.tag_scrim)

    private val tagsButton: View?
        get() = requireView().findViewById<View>(ViewIds.select_tag_container)

    /**
     * Wires the five clickable controls. The floating button and the Save button take different
     * paths: only the floating button can open the tag picker.
     */
    override fun bindViews() {
        requireView().findViewById<FloatingActionButton>(ViewIds.fab).setOnClickListener { onTagsButtonClicked(it) }

        requireView().findViewById<Button>(ViewIds.save_with_tags).setOnClickListener { onSaveClicked(it) }

        requireView().findViewById<LinearLayout>(ViewIds.hot_button).setOnClickListener { onHotClicked(it) }

        requireView().findViewById<LinearLayout>(ViewIds.warm_button).setOnClickListener { onWarmClicked(it) }

        requireView().findViewById<LinearLayout>(ViewIds.cold_button).setOnClickListener { onColdClicked(it) }
    }

    override fun onContentShown() {
        // Hides the loading overlay once the base class reports that the content is visible.
        requireView().findViewById<LinearLayout>(ViewIds.loading_container).setVisibility(View.GONE)
    }

    override fun applyTheme() {
        themer.styleScreen(requireView())

        themer.styleCard(tagsButton!!, ArrayList<TextView>(), ArrayList<TextView>())

        themer.styleHeader(
            requireView().findViewById<View>(ViewIds.select_tag_title_container),
            Arrays.asList(requireView().findViewById<TextView>(ViewIds.select_tag_title)),
            ArrayList<TextView>()
        )

        themer.styleButtons(Arrays.asList(requireView().findViewById<Button>(ViewIds.save_with_tags)))

        themer.styleCard(
            requireView().findViewById<View>(ViewIds.notes_card),
            Arrays.asList(requireView().findViewById<TextView>(ViewIds.notes_label)),
            ArrayList<TextView>()
        )

        themer.styleCard(
            requireView().findViewById<View>(ViewIds.tag_card),
            ArrayList<TextView>(),
            Arrays.asList<TextView>(
                requireView().findViewById(ViewIds.hot_text),
                requireView().findViewById(ViewIds.warm_text),
                requireView().findViewById(ViewIds.cold_text)
            )
        )

        themer.styleInputs(
            Arrays.asList<TextView>(
                requireView().findViewById(ViewIds.notes)
            )
        )

        themer.styleProfileCard(
            requireView().findViewById<View>(ViewIds.profile_card),
            Arrays.asList<TextView>(
                requireView().findViewById(ViewIds.profile_status),
                requireView().findViewById(ViewIds.profile_name),
                requireView().findViewById(ViewIds.profile_designation),
                requireView().findViewById(ViewIds.profile_company)
            ),
            ArrayList<TextView>()
        )

        requireView().findViewById<View>(ViewIds.top_divider).setBackgroundColor(themer.accentTextColor)

        requireView().findViewById<View>(ViewIds.bottom_divider).setBackgroundColor(themer.accentTextColor)

        requireView().findViewById<TextView>(ViewIds.badge_action).setTextColor(themer.secondaryColor)

        requireView().findViewById<TextView>(ViewIds.notes_label).setTextColor(themer.secondaryColor)

        themer.styleCard(
            requireView().findViewById<View>(ViewIds.loading_container),
            Arrays.asList(requireView().findViewById<TextView>(ViewIds.loading_text)),
            ArrayList<TextView>()
        )

        requireView().findViewById<ProgressWheel>(ViewIds.loading_progress).setBarColor(themer.accentTextColor)

        requireView().findViewById<FloatingActionButton>(ViewIds.fab).setColorNormal(themer.secondaryColor)

        requireView().findViewById<FloatingActionButton>(ViewIds.fab).setColorPressed(themer.secondaryColor)

        requireView().findViewById<FloatingActionButton>(ViewIds.fab).setIconDrawable(
            BitmapDrawable(
                requireActivity().resources,
                UiUtils.getTintedBitmap(
                    requireActivity(), io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.drawable.modal_ok, themer.primaryTextColor
                )
            )
        )

        // styleCategoryButtons runs inside selectCategory first, so the three buttons have
        // GradientDrawable backgrounds before selectCategory casts them and fills the chosen one.
        selectCategory(selectedCategory)

        requireView().findViewById<TextView>(ViewIds.badge_action).text = localiser.getString("user_badges.action")

        requireView().findViewById<TextView>(ViewIds.notes_label).text = "Notes"

        requireView().findViewById<EditText>(ViewIds.notes).hint = "Type your notes here"

        requireView().findViewById<TextView>(ViewIds.hot_text).text = "HOT"

        requireView().findViewById<TextView>(ViewIds.warm_text).text = "WARM"

        requireView().findViewById<TextView>(ViewIds.cold_text).text = "COLD"


        requireView().findViewById<Button>(ViewIds.save_with_tags).text = "Save"

        requireView().findViewById<TextView>(ViewIds.select_tag_title).text = "SelectTags"
    }

    override fun onViewInflated() {
        // The user must be bound before the tooltip check runs.
        bindUser()
        showTooltipIfNeeded()
    }

    private fun bindUser() {
        requireView().findViewById<TextView>(ViewIds.profile_name).text = user.getFullName()

        // Each optional profile line is shown only when StringUtils.hasText accepts its value.
        // Otherwise it is set to GONE so it takes no space in the card, rather than showing empty.
        if (StringUtils.hasText(user.getStatus())) {
            requireView().findViewById<TextView>(ViewIds.profile_status).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(ViewIds.profile_status).text = user.getStatus()
        } else {
            requireView().findViewById<TextView>(ViewIds.profile_status).setVisibility(View.GONE)
        }

        if (StringUtils.hasText(user.getDesignation())) {
            requireView().findViewById<TextView>(ViewIds.profile_designation).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(ViewIds.profile_designation).text = user.getDesignation()
        } else {
            requireView().findViewById<TextView>(ViewIds.profile_designation).setVisibility(View.GONE)
        }

        if (StringUtils.hasText(user.getCompany())) {
            requireView().findViewById<TextView>(ViewIds.profile_company).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(ViewIds.profile_company).text = user.getCompany()
        } else {
            requireView().findViewById<TextView>(ViewIds.profile_company).setVisibility(View.GONE)
        }

        // The strip appears based on the stored contact's tag count, but it lists selectedTags in
        // a horizontal row. selectedTags is passed as both the list and the selection, and the
        // final flag is true, where the picker passes false.
        if (contact.getTags().size != 0) {
            requireView().findViewById<RelativeLayout>(ViewIds.selected_tags_container).setVisibility(View.VISIBLE)
            val layoutManager = LinearLayoutManager(
                activity,
                LinearLayoutManager.HORIZONTAL, false
            )
            val tagsAdapter = TagThumbnailAdapter(
                requireActivity(), selectedTags, selectedTags, level, this, true
            )

            requireView().findViewById<RecyclerView>(ViewIds.selected_tags_list).setLayoutManager(layoutManager)
            requireView().findViewById<RecyclerView>(ViewIds.selected_tags_list).setAdapter(wrapAdapter(tagsAdapter))
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.selected_tags_container).setVisibility(View.GONE)
        }

        imageLoader.loadImage(
            requireView().findViewById<AvatarView>(ViewIds.profile_avatar),
            user.getPhotoUrl(),
            user.getFirstName()
        )

        // Only the fields that filterForUser keeps for this user are listed, one card per field,
        // from the cached organisation.
        val organisation = organisationService.getCachedOrganisation().buildFieldList()

        val fields = organisation.filterForUser(user)
        // The 0 here is the element type; it matches the 0 given to ItemBinding below, so keep the
        // two values equal.
        val elements = Source.fromList(
            fields,
            0
        )

        requireView().findViewById<RecyclerView>(ViewIds.user_fields_list)
            .layoutManager = LinearLayoutManager(activity)

        val itemView = fun(page: Page, holder: Presenter.Holder, element: Element<NameResolver>) {
        }

        // Runs per view holder and only applies theme colours to the card, its label and its
        // divider; the text itself is set in bindView.
        val setupView = fun(holder: Presenter.Holder, position: Int) {
            themer.styleCard(
                holder.itemView,
                listOf<TextView>(
                    holder.itemView.findViewById(ViewIds.field_label),
                    holder.itemView.findViewById(ViewIds.field_value)
                ),
                emptyList()
            )
            holder.itemView.findViewById<TextView>(ViewIds.field_label)
                .setTextColor(themer.secondaryColor)

            holder.itemView.findViewById<View>(ViewIds.field_divider)
                .setBackgroundColor(themer.accentTextColor)
        }

        val bindView = fun(
            view: View,
            holder: Presenter.Holder,
            element: NameResolver
        ) {
            // The label is the field's display value. The value is resolved against the current
            // user when the row binds, so a rebind after an EventBus update shows fresh values.
            holder.itemView.findViewById<TextView>(ViewIds.field_label).text = element.displayValue
            holder.itemView.findViewById<TextView>(ViewIds.field_value).text = element.resolveFor(user)
        }

        Adapter.builder(this)
            .addSource(elements)
            .addPresenter(
                ItemBinding<NameResolver>(
                    context!!,
                    io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.user_field_card,
                    0,
                    setupView,
                    itemView,
                    bindView
                )
            )
            .into(requireView().findViewById<View>(ViewIds.user_fields_list) as RecyclerView)

        // The notes box is filled from the stored contact on every bind, including a rebind
        // triggered by a user update.
        requireView().findViewById<EditText>(ViewIds.notes).setText(contact.getNotes())

        // This repeats the highlight because bindUser can run again after applyTheme, for example
        // from onEvent.
        selectCategory(selectedCategory)
    }

    // Contacts not saved yet get the tag picker first when tags exist; otherwise the contact is saved directly.
    private fun onTagsButtonClicked(view: View) {
        // A null lookup means the user is not saved yet. In that case each tap toggles the picker:
        // the first tap shows the scrim and the tag grid, the next tap hides both. Every opening
        // builds a new adapter over myContactTags, with selectedTags as the current selection.
        if (myContactsService.findItem(user.getId()) == null) {
            if (myContactTags.isEmpty()) {
                saveContact()
                return
            }
            if (tagsButton!!.visibility == View.VISIBLE) {
                tagsButton!!.visibility = View.GONE
                tagScrim!!.visibility = View.GONE
            } else {
                tagScrim!!.visibility = View.VISIBLE
                tagsButton!!.visibility = View.VISIBLE

                // The tag grid has three columns.
                val layoutManager = GridLayoutManager(activity, 3)
                tagsAdapter = TagThumbnailAdapter(
                    requireActivity(),
                    myContactTags,
                    selectedTags,
                    level,
                    this@AddContactFragment, false
                )
                requireView().findViewById<RecyclerView>(ViewIds.tag_list).setLayoutManager(layoutManager)
                requireView().findViewById<RecyclerView>(ViewIds.tag_list)
                    .setAdapter(wrapAdapter(tagsAdapter))
            }
            return
        } else
            saveContact()
    }

    /**
     * Saves straight away whatever the picker state, using the current selectedTags.
     */
    private fun onSaveClicked(view: View) {
        saveContact()
    }

    private fun onHotClicked(view: View) {
        selectCategory(UserNote.categoryOne)
    }

    private fun onWarmClicked(view: View) {
        selectCategory(UserNote.categoryTwo)
    }

    private fun onColdClicked(view: View) {
        selectCategory(UserNote.categoryThree)
    }

    /**
     * Resets all three buttons to their unselected look: a new oval drawable filled with the theme
     * background, a 2dp stroke in the button's colour, and text in the same colour. Because new
     * drawables replace the old ones on every call, any earlier highlight is wiped.
     */
    private fun styleCategoryButtons() {
        val automationColor = themer.parseColor("#e74c3c")
        val automationBg = GradientDrawable()
        automationBg.setColor(themer.backgroundColor)
        automationBg.shape = GradientDrawable.OVAL
        automationBg.setStroke(UiUtils.dpToPx(requireActivity(), 2), automationColor)
        requireView().findViewById<LinearLayout>(ViewIds.hot_button).setBackground(automationBg)
        requireView().findViewById<TextView>(ViewIds.hot_text).setTextColor(automationColor)

        val communicationColor = themer.parseColor("#f1c40f")
        val communicationBg = GradientDrawable()
        communicationBg.setColor(themer.backgroundColor)
        communicationBg.shape = GradientDrawable.OVAL
        communicationBg.setStroke(UiUtils.dpToPx(requireActivity(), 2), communicationColor)
        requireView().findViewById<LinearLayout>(ViewIds.warm_button).setBackground(communicationBg)
        requireView().findViewById<TextView>(ViewIds.warm_text).setTextColor(communicationColor)

        val technologyColor = themer.parseColor("#2980b9")
        val technologyBg = GradientDrawable()
        technologyBg.setColor(themer.backgroundColor)
        technologyBg.shape = GradientDrawable.OVAL
        technologyBg.setStroke(UiUtils.dpToPx(requireActivity(), 2), technologyColor)
        requireView().findViewById<LinearLayout>(ViewIds.cold_button).setBackground(technologyBg)
        requireView().findViewById<TextView>(ViewIds.cold_text).setTextColor(technologyColor)
    }

    override fun reload() {
    }

    /**
     * Resets all three buttons, then inverts the matching one: the fill takes the button's colour
     * and the text takes the background colour. For example, with categoryTwo the warm button is
     * filled, hot and cold stay outlined, and selectedCategory becomes categoryTwo. With an
     * unmatched value all three stay outlined.
     */
    private fun selectCategory(cat: Int) {
        styleCategoryButtons()
        if (cat == UserNote.categoryOne) {
            selectedCategory = UserNote.categoryOne
            val automationColor = themer.parseColor("#e74c3c")
            val automationBg = requireView().findViewById<LinearLayout>(ViewIds.hot_button).getBackground()
            (automationBg as GradientDrawable).setColor(automationColor)
            requireView().findViewById<TextView>(ViewIds.hot_text)
                .setTextColor(themer.backgroundColor)
        }
        if (cat == UserNote.categoryTwo) {
            selectedCategory = UserNote.categoryTwo
            val communicationColor = themer.parseColor("#f1c40f")
            val communicationBg =
                requireView().findViewById<LinearLayout>(ViewIds.warm_button).getBackground()
            (communicationBg as GradientDrawable).setColor(communicationColor)
            requireView().findViewById<TextView>(ViewIds.warm_text)
                .setTextColor(themer.backgroundColor)
        }
        if (cat == UserNote.categoryThree) {
            selectedCategory = UserNote.categoryThree
            val technologyColor = themer.parseColor("#2980b9")
            val technologyBg = requireView().findViewById<LinearLayout>(ViewIds.cold_button).getBackground()
            (technologyBg as GradientDrawable).setColor(technologyColor)
            requireView().findViewById<TextView>(ViewIds.cold_text).setTextColor(themer.backgroundColor)
        }
    }

    /**
     * Builds the saved record from live state: user and selectedTags are turned into strings and
     * parsed back into JSON, notes come from the EditText, and category from selectedCategory. The
     * same path runs for new and already saved contacts. It then shows the success toast and
     * finishes the hosting activity, so this screen closes after saving.
     */
    private fun saveContact() {
        val jsonObject = JsonObjectBuilder()
            .putObject("user", JsonHelper.parseObject(user.toString()))
            .putString("notes",requireView().findViewById<EditText>(ViewIds.notes).getText().toString())
            .putArray("tags", JsonHelper.parseArray(selectedTags.toString()))
            .putInt("category", selectedCategory)
            .build()

        myContactsService.saveItem(UserNote(jsonObject))

        ToastUtils.showInfoToast(
            activity,
            localiser.getString("my_contact.message.add_success")
        )

        requireActivity().finish()
    }

}
