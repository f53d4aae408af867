/*
 * Shows one chat conversation: it finds the conversation from the fragment arguments, loads it and
 * its first page of messages through ConversationRepository, and shows them in a MessagesList. It
 * also sends new messages and receives live ones over an ActionCable "ConversationChannel"
 * subscription, which is opened in onResume and closed in onPause. The messages list and the
 * adapter hold the same items, and index 0 is the newest because sent and received messages go in
 * at 0 and through addToStart. onCreate must run first, since it sets conversationsService,
 * conversationId and uri. The view fields are dereferenced with !! after initViews assigns them.
 */
package io.aida.plato.activities.chats

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.feature.ConversationRepository
import app.feature.ResultCallback
import app.json.JsonHelper
import app.ui.base.BaseStarterFragment
import app.ui.base.ItemListener
import app.util.IntentExtrasBuilder
import app.util.SafeRunner
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import com.google.gson.JsonPrimitive
import com.hosopy.actioncable.ActionCable
import com.hosopy.actioncable.ActionCableException
import com.hosopy.actioncable.Channel
import com.hosopy.actioncable.Consumer
import com.hosopy.actioncable.Subscription
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.Plato
import io.aida.plato.components.chatkit.messages.MessagesList
import io.aida.plato.components.chatkit.messages.MessagesListAdapter
import io.aida.plato.models.ConnectMessage
import io.aida.plato.models.Conversation
import io.aida.plato.models.MessageList
import io.aida.plato.models.User2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.net.URI
import java.util.Arrays
import de.greenrobot.event.EventBus
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.config.AppConfig
import io.aida.plato.activities.navigation.ModalActivity

class ConversationFragment : BaseStarterFragment(), ItemListener {

    /**
     * Spinner inside loadingOverlay, started whenever a fetch runs with showLoading set.
     */
    private var progressWheel3: ProgressWheel? = null
    /**
     * Created once in init; connectChannel sets reconnection on it before each new consumer is
     * built.
     */
    private val connectionOptions: Consumer.Options
    /**
     * Local copy of what the adapter shows; fetchMessages replaces it, while load-more, sending
     * and receiving add to it.
     */
    private var messages = MessageList()
    private var adapter: MessagesListAdapter<ConnectMessage>? = null
    private lateinit var conversationId: String
    private lateinit var conversationsService: ConversationRepository
    /**
     * Either set in onCreate from the "conversation" argument or fetched later in
     * fetchConversation; code that reads it must run after one of these.
     */
    private lateinit var conversation: Conversation
    private lateinit var currentUser: User2
    /**
     * Both are replaced on every onResume, so only the latest consumer is disconnected in onPause.
     */
    private var consumer: Consumer? = null
    private var subscription: Subscription? = null
    private lateinit var uri: URI
    /**
     * Stays true while a send request is pending, so taps on send are ignored until that request
     * returns.
     */
    private var sending = false

    /**
     * Set only through setActivity; the companion handlers do nothing unless it is non-null.
     */
    private var activity: ConversationModalActivity? = null

    private var messagesList: MessagesList? = null

    private var container: View? = null
    private var loadingOverlay: View? = null
    private var retryOverlay: View? = null
    private var retryButton: Button? = null
    private var retryContainer: View? = null
    private var retryText: TextView? = null
    private var loadingContainer: View? = null
    private var loadingText: TextView? = null

    private var sendButton: ImageView? = null
    private var messageInput: EditText? = null
    private var editContainer: View? = null

    init {
        connectionOptions = Consumer.Options()
    }

    /**
     * When no conversation is loaded yet, it first gets one by id and then loads messages.
     * Otherwise it only refreshes the title and loads messages. Errors switch to the retry
     * overlay.
     */
    private fun fetchConversation(showLoading: Boolean) {
        if (showLoading) {
            container!!.visibility = View.GONE
            retryOverlay!!.visibility = View.GONE
            loadingOverlay!!.visibility = View.VISIBLE
            progressWheel3!!.spin()
        }

        if (!::conversation.isInitialized) {
            conversationsService.getConversationForEntity(conversationId, "", object: ResultCallback<Conversation>() {
                override fun onSuccess(data: Conversation) {
                    // A result that arrives after isReady() turns false is dropped, so the views
                    // are not touched.
                    if (isReady()) {
                        conversation = data

                        postConversationUpdate()
                        // With showLoading true, fetchMessages shows the loading overlay again,
                        // and only its own success hides it.
                        fetchMessages(showLoading)
                        loadingOverlay!!.visibility = View.GONE
                        container!!.visibility = View.VISIBLE
                    }
                }

                // This runs without the isReady() check, so it touches the overlays however late
                // the error arrives.
                override fun onError(errors: MutableList<String>?) {
                    ToastUtils.showToast(getActivity(), localiser.getString("chat.message.messages_load_error"))
                    loadingOverlay!!.visibility = View.GONE
                    retryOverlay!!.visibility = View.VISIBLE
                }

            })

        } else {
            postConversationUpdate()
            fetchMessages(showLoading)
        }
    }

    /**
     * Loads the first page by passing empty strings for both paging arguments, then rebuilds the
     * adapter from the result.
     */
    private fun fetchMessages(showLoading: Boolean) {

        if (showLoading) {
            container!!.visibility = View.GONE
            retryOverlay!!.visibility = View.GONE
            loadingOverlay!!.visibility = View.VISIBLE
            progressWheel3!!.spin()
        }

        conversationsService.fetchConnectMessages(conversation, "", "", object: ResultCallback<MessageList>() {
            override fun onSuccess(data: MessageList) {
                if (isReady()) {
                    // Replaces the list instead of merging, because setData builds a fresh adapter
                    // from messages.
                    messages = data
                    setData()
                    loadingOverlay!!.visibility = View.GONE
                    container!!.visibility = View.VISIBLE
                }
            }

            override fun onError(errors: MutableList<String>?) {
                ToastUtils.showToast(getActivity(), localiser.getString("chat.message.messages_load_error"))
                loadingOverlay!!.visibility = View.GONE
                retryOverlay!!.visibility = View.VISIBLE
            }

        })

    }

    /**
     * Builds a new consumer for uri, subscribes to the conversation's channel and connects. Each
     * callback goes to a companion handler, which moves the work onto the UI thread.
     */
    private fun connectChannel() {
        connectionOptions.reconnection = true
        consumer = ActionCable.createConsumer(uri, connectionOptions)

        consumer?.let { cableConsumer ->
            val channel = Channel("ConversationChannel")
            channel.addParam("conversation_id", conversationId)

            // Stored before the handlers are attached, because each registration below reads it
            // back through getSubscription().
            setSubscription(cableConsumer.subscriptions.create(channel))

            getSubscription()?.onConnected { handleConnected(this) }

            getSubscription()?.onDisconnected { handleDisconnected(this) }

            getSubscription()?.onFailed { handleFailed(this, it) }

            getSubscription()?.onRejected { handleRejected(this) }

            getSubscription()?.onReceived { handleReceived(this, it) }

            // Connecting comes last, after all five handlers have been registered.
            cableConsumer.connect()
        }
    }

    private fun disconnectConsumer() {
        consumer?.disconnect()
    }

    fun setSubscription(subscription: Subscription?) {
        this.subscription = subscription
    }

    fun getSubscription(): Subscription? {
        return this.subscription
    }
    fun setActivity(activity: ConversationModalActivity) {
        this.activity = activity
    }

    /**
     * Starts the network load with the overlay shown. setData builds the list right away from
     * whatever messages already holds, which is an empty MessageList on first entry.
     */
    override fun onLayoutReady() {
        fetchConversation(true)
        setData()
        showTooltipIfNeeded()
    }

    /**
     * Clears the unread count for this conversation and posts its id on the default EventBus to
     * subscribers of ConversationIdHolder.
     */
    override fun cleanUp() {
        conversationsService.clearUnreadCount(conversationId)
        EventBus.getDefault().post(ConversationIdHolder(conversationId))
    }

    /**
     * Opens the settings modal with the conversation serialised through toString(), so
     * conversation must be initialized by now. The callback gets "" as success even when no
     * activity is set and nothing is started.
     */
    override fun setResultCallback(callback: ResultCallback<Any>) {
        val modalIntent = Intent(getContext(), ConversationSettingsModalActivity::class.java)
        IntentExtrasBuilder(modalIntent)
                .putLevel(level)
                .putString("feature_id", "")
                .putString("conversation", conversation.toString())
                .applyExtras()
        if (activity != null) {
            activity!!.startActivity(modalIntent)
        }
        callback.onSuccess("")
    }

    /**
     * The fragment is captured so the companion click handlers can reach its private state.
     */
    override fun bindViews() {
        val fragment = this
        sendButton!!.setOnClickListener { view -> onSendClickedInternal(fragment, view) }

        if (retryButton != null) {
            retryButton!!.setOnClickListener { view -> onRetryClickedInternal(fragment, view) }
        }
        setData()
    }

    /**
     * Finds every view this fragment uses and hides both overlays, so only the container shows
     * until a fetch changes that.
     */
    override fun initViews() {

        messagesList = this.requireView().findViewById<View>(R.id.list) as MessagesList
        container = this.requireView().findViewById(R.id.container)
        loadingOverlay = this.requireView().findViewById(R.id.loading_overlay)
        loadingContainer = this.requireView().findViewById(R.id.loading_container)
        loadingText = this.requireView().findViewById<View>(R.id.loading_text) as TextView
        progressWheel3 = this.requireView().findViewById<View>(R.id.progress_wheel) as ProgressWheel
        retryOverlay = this.requireView().findViewById(R.id.retry_overlay)
        retryContainer = this.requireView().findViewById(R.id.retry_container)
        retryText = this.requireView().findViewById<View>(R.id.retry_text) as TextView
        retryButton = this.requireView().findViewById<View>(R.id.retry) as Button
        sendButton = this.requireView().findViewById<View>(R.id.send) as ImageView
        messageInput = this.requireView().findViewById<View>(R.id.text) as EditText
        editContainer = this.requireView().findViewById(R.id.edit_container)

        if (loadingOverlay != null) {
            loadingOverlay!!.visibility = View.GONE
        }
        if (retryOverlay != null) {
            retryOverlay!!.visibility = View.GONE
        }
    }

    /**
     * Colours the retry and loading cards, the input and the send icon with the theme's accent
     * text colour. It dereferences the views found in initViews with !!.
     */
    override fun applyTheme() {

        themer.styleSecondaryButtons(Arrays.asList(retryButton!!))

        themer.styleCardWithAccentText(retryContainer!!, Arrays.asList(retryText!!), ArrayList())
        themer.styleCardWithAccentText(loadingContainer!!, Arrays.asList(loadingText!!), ArrayList())

        themer.setCardSurface(editContainer!!)
        themer.styleBackgroundText(Arrays.asList<TextView>(messageInput!!))
        messageInput!!.setHintTextColor(themer.getAccentTextColor())
        sendButton!!.setImageBitmap(UiUtils.getTintedBitmap(getActivity()!!, R.drawable.chat_send, themer.getAccentTextColor()))

        themer.applyCardGradient(requireView())

        progressWheel3!!.setBarColor(themer.getAccentTextColor())

    }

    /**
     * Reads the required "level" argument, the current user and either a full conversation or its
     * id. It then builds the cable URI from the stored attendee token.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = getArguments()!!
        val level = OrganisationLevel.fromJson(JsonHelper.parseObject(arguments.getString("level")!!))
        currentUser = userService.currentUser()!!
        conversationsService = ConversationRepository(getActivity()!!, level)

        // A full conversation JSON comes first; the plain "conversation_id" argument is only read
        // when it is absent.
        var cid = arguments.getString("conversation")

        if (cid != null) {
            conversation = Conversation(JsonHelper.parseObject(cid))
            conversationId = conversation.id

        } else {
            cid = arguments.getString("conversation_id")
            if (cid != null) {
                conversationId = cid
            } else {
                ToastUtils.showToast(activity, "no conversation found")
                activity?.finish()
            }
        }

        val featureId = arguments.getString("feature_id")

        // If the token has no ':', the whole token is used. Everything from the first '"' onward
        // is dropped, so id:abc"} gives abc.
        val token = PreferenceStore.getAttendeeToken(requireActivity(), level)!!
        // Take the part after the last ':' and strip the surrounding quotes
        val cableToken = token.split(":").last().split('"').first()

        val cableUrl = AppConfig.cableUrl
        // For example, a user id of 42 and a token of abc give <cableUrl>?uid=42&token=abc.
        val url = "${cableUrl}?uid=${currentUser.id}&token=${cableToken}"
        uri = java.net.URI(url)
    }

    /**
     * Plato.versionName holds this conversation's id only between onResume and onPause.
     */
    override fun onPause() {
        Plato.versionName = null
        disconnectConsumer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Plato.versionName = conversationId
        connectChannel()
    }

    /**
     * The title update goes through SafeRunner.runSafely instead of being called directly.
     */
    private fun postConversationUpdate() {
        SafeRunner.runSafely { updateConversationView(this) }
    }

    private fun onRejectedUi() {

    }

    private fun onConnectedUi() {

    }

    private fun onDisconnectedUi() {

    }

    private fun onFailedUi() {

    }

    /**
     * Builds a new adapter on every call with the current user's id, so it can tell the user's own
     * messages apart. It then loads the whole messages list and adds the load-more listener.
     */
    private fun setData() {
        val layoutManager= LinearLayoutManager(getActivity())
        layoutManager.setReverseLayout(true)

        this.adapter = MessagesListAdapter(currentUser.getId(),
                { view, type, clickType -> onMessageAction(view, type, clickType) }, themer, localiser)

        messagesList!!.setAdapter(this.adapter)

        adapter!!.addToEnd(messages, false)

        // Older pages use messages.getLastMessageTimestamp() as the cursor. Each page is appended
        // to both messages and the adapter, so the next cursor comes from the newest page loaded.
        adapter!!.setLoadMoreListener(object : MessagesListAdapter.OnLoadMoreListener {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                conversationsService.fetchConnectMessages(conversation, messages.getLastMessageTimestamp(), "", object : ResultCallback<MessageList>() {
                    override fun onSuccess(data: MessageList) {
                        messages.addAll(data)
                        adapter!!.addToEnd(data, true)
                    }

                    override fun onError(errors: MutableList<String>?) {
                        ToastUtils.showToast(getActivity(), localiser.getString("chat.message.messages_load_error"))
                    }
                })
            }
        })
    }

    private fun onMessageAction(view: ImageView, type: String, item: Any) {
    }

    override fun getActionIconRes(): Int {
        return R.drawable.modal_settings
    }

    override fun contentLayoutId(): Int {
        return R.layout.conversation
    }

    /**
     * Static helpers take the fragment as an argument and reach its private members; the channel
     * and click callbacks all come through here.
     */
    companion object {
        private fun handleRejected(fragment: ConversationFragment) {
            if (fragment.activity != null) {
                fragment.activity!!.runOnUiThread { fragment.onRejectedUi() }
            }
        }

        private fun handleReceived(fragment: ConversationFragment, o: Any) {
            if (fragment.activity != null) {
                fragment.activity!!.runOnUiThread { handleReceivedUi(o, fragment) }
            }
        }

        /**
         * The payload must be a JsonPrimitive holding a JSON object string, because the cast and
         * parse here are not guarded.
         */
        private fun handleReceivedUi(o: Any, fragment: ConversationFragment) {
            val jsonMessage = JsonHelper.parseObject((o as JsonPrimitive).asString)
            val message = ConnectMessage(jsonMessage)

            // The user's own messages are skipped, because the send path already inserted them on
            // success and showing the echo would duplicate them.
            if (message.getUserId() != fragment.currentUser.getId()){
                fragment.messages.add(0, message)
                fragment.adapter?.addToStart(message, true)
            }
        }

        private fun handleConnected(fragment: ConversationFragment) {
            if (fragment.activity != null) {
                fragment.activity!!.runOnUiThread { fragment.onConnectedUi() }
            }
        }

        private fun handleDisconnected(fragment: ConversationFragment) {
            if (fragment.activity != null) {
                fragment.activity!!.runOnUiThread { fragment.onDisconnectedUi() }
            }
        }

        private fun handleFailed(fragment: ConversationFragment, e: ActionCableException) {
            if (fragment.activity != null) {
                fragment.activity!!.runOnUiThread { fragment.onFailedUi() }
            }
        }

        /**
         * Sets the host's title to the conversation's display title for the current user. The host
         * must be a ModalActivity, or the cast throws.
         */
        private fun updateConversationView(fragment: ConversationFragment) {
            if (fragment.activity != null) {
                val parentActivity = fragment.requireActivity() as ModalActivity
                parentActivity.setTitleText(fragment.conversation.getDisplayTitle(fragment.currentUser.getId()))
            }
        }

        /**
         * Ignores taps while a send is pending and shows an error toast for blank input. Otherwise
         * it dims the button and sends. On success the message goes to the top of the list and the
         * input is cleared. On failure only the button state is restored, and the typed text is
         * kept.
         */
        private fun onSendClickedInternal(fragment: ConversationFragment, view: View) {
            if (fragment.sending) {
                return
            } else {
                val message = fragment.messageInput!!.text.toString()
                if (StringUtils.isBlank(message)) {
                    ToastUtils.showErrorToast(fragment.getActivity(), fragment.localiser.getString("chat.message.no_message_error"))
                } else {
                    // Half alpha marks the button as busy until either callback sets it back to 1.
                    fragment.sendButton!!.alpha = 0.5f
                    fragment.sending = true
                    fragment.conversationsService.sendConnectMessage(message, fragment.conversation, object : ResultCallback<ConnectMessage>() {
                        override fun onSuccess(data: ConnectMessage) {
                            fragment.sendButton!!.alpha = 1f
                            fragment.sending = false
                            fragment.messages.add(0, data)
                            fragment.adapter!!.addToStart(data, true)
                            fragment.messageInput!!.setText("")
                        }

                        override fun onError(errors: MutableList<String>?) {
                            fragment.sendButton?.alpha = 1f
                            fragment.sending = false
                            ToastUtils.showToast(fragment.getActivity(), fragment.localiser.getString("chat.send_message.error"))
                        }
                    })
                }
            }
        }

        /**
         * Starts again from the conversation fetch with the overlay shown; that step is skipped if
         * conversation was already set.
         */
        private fun onRetryClickedInternal(fragment: ConversationFragment, view: View) {
            fragment.fetchConversation(true)
        }
    }
}
