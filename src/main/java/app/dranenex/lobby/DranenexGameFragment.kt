/*
 * Runs a live drawing-and-guessing round screen from Firebase Realtime Database data. bind stores
 * the view and database references, attaches the database listeners, wires the start, redraw and
 * guess controls, and applies the configured colours. Each round snapshot from the clue reference
 * passes through onRoundChanged into either showTurn or showRoundEnd, which share the round,
 * roundOver and gameOver fields. During a turn the drawer's pad is encoded and written to the
 * image reference about every 200 ms, and every client's image listener decodes it into the image
 * view. A second 200 ms loop reads round, timePerTurn and timeOffset to show the seconds left, and
 * unbind detaches everything.
 */
package app.dranenex.lobby

import agency.tango.android.avatarview.views.AvatarView
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.Callback
import app.feature.UserService as ContactSync
import app.feature.DranenexService
import app.images.AvatarLoader
import app.json.JsonHelper
import app.dranenex.DranenexGameFragment as AppFragment
import app.dranenex.DranenexConfig
import presenters.ItemBinding
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.SafeRunner
import app.util.ToastUtils
import app.util.UiUtils
import app.views.ViewIds
import com.chaos.view.PinView
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Source
import com.squareup.picasso.Picasso
import com.williamww.silkysignature.views.SignaturePad
import io.aida.plato.app.R
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.aspectviews.AspectRelativeLayout
import io.aida.plato.models.Answer
import io.aida.plato.models.AnswerList
import io.aida.plato.models.Game
import io.aida.plato.models.PlayerList
import io.aida.plato.models.Round
import io.aida.plato.models.UserScore
import java.io.ByteArrayOutputStream
import java.util.Date

/**
 * Runs one game screen. bind() must be called before any other member except showCountdown,
 * hideCountdown and unbind, which check that rootView or the listeners are set. All handlers
 * post to the main looper, so every view update happens on the UI thread.
 */
class DranenexGamePlay(private val fragment: AppFragment,
                             val context: Activity,
                             organisationId: String,
                             featureId: String,
                             val themer: ThemeHelper,
                             val localiser: StringResolver,
                             private val dranenexService: DranenexService,
                             val userService: ContactSync,
                             val dranenexConfig: DranenexConfig) {

    /**
     * Every findViewById in the class goes through this view, and only bind sets it.
     */
    private lateinit var rootView:View
    /**
     * These references are assigned only in bind; unbind reads them only behind the matching
     * listener null checks.
     */
    private lateinit var playersRef:DatabaseReference
    private lateinit var clueRef:DatabaseReference
    private lateinit var imageRef: DatabaseReference
    private lateinit var guessesRef: DatabaseReference
    private lateinit var timePerTurnRef: DatabaseReference
    private lateinit var timeOffsetRef: DatabaseReference
    /**
     * Each listener field keeps the object returned by the add call so unbind can remove that
     * exact listener; all stay null until bindFirebaseListeners runs, which makes unbind do
     * nothing before bind.
     */
    private var timePerTurnListener: ValueEventListener? = null
    private var timeOffsetListener: ValueEventListener? = null
    private var clueListener: ValueEventListener? = null
    private var playersListener: ChildEventListener? = null
    private var guessesListener: ChildEventListener? = null
    private var imageListener: ValueEventListener? = null

    /**
     * Treated as seconds: tickCountdown subtracts elapsed seconds from it and prints the
     * difference with a seconds label. It stays null until the first snapshot, and the timer text
     * is not updated until then.
     */
    private var timePerTurn:Long? = null
    /**
     * Latest round from the clue listener; the countdown, the guess watcher, the start button and
     * markGameOver all read it.
     */
    private var round:Round? = null
    /**
     * Handler for the drawing upload loop; a fresh one replaces it on every tick.
     */
    private var roundTimer: Handler? = null
    private var countdownHandler: Handler? = null
    /**
     * True from showRoundEnd until the next showTurn; addPlayer and removePlayer only redraw the
     * scorecard while it is set.
     */
    private var roundOver:Boolean = false
    /**
     * Added in milliseconds to the local elapsed time before dividing by 1000 in tickCountdown.
     */
    private var timeOffset:Long? = null
    /**
     * Set only by markGameOver and never cleared in this class; once true, onRoundChanged always
     * takes the round-end branch.
     */
    private var gameOver:Boolean = false
    /**
     * Accumulates players from the add and change events; nothing in this class clears it.
     */
    private var players = PlayerList()
    /**
     * Kept newest first because addGuess inserts at index 0; the list keeps every guess, while the
     * display takes only six.
     */
    private var guesses = AnswerList()
    /**
     * Holds the last Base64 string written, so uploadDrawing can skip writing an unchanged
     * drawing.
     */
    private var lastImage = ""
    private lateinit var imageLoader: AvatarLoader
    private lateinit var dranenexId:String

    /**
     * Resets the shared drawing and scorecard state, then splits on whether the signed-in user is
     * the round's drawer. When currentUser returns null neither branch runs, so the input's
     * enabled state, the pad and the image keep their previous visibility, but the countdown still
     * starts.
     */
    private fun showTurn(round: Round) {

        // Clearing this first stops player events from bringing the scorecard back during the
        // turn.
        this.roundOver = false

        // reset drawing.
        rootView.findViewById<SignaturePad>(ViewIds.gamePlayDrawingPad).clear()
        // Clears the previous round's picture so it doesn't show before the first new image
        // snapshot arrives.
        rootView.findViewById<AspectImageView>(ViewIds.gamePlayImage).setImageDrawable(null)

        // reset scorecard.
        rootView.findViewById<CardView>(ViewIds.gamePlayScorecard).visibility = View.GONE

        // hide the background image
        rootView.findViewById<ImageView>(ViewIds.gamePlayBackground).visibility = View.GONE

        // draw the name of the drawing person.
        rootView.findViewById<TextView>(ViewIds.gamePlayStatus).text = "${round.drawer.firstName} ${localiser.getString("dranenex.label.is_drawing")}"

        // draw the avatar of the drawing person.
        imageLoader.loadImage(rootView.findViewById<AvatarView>(ViewIds.turnAvatar), round.drawer.photoUrl, round.drawer.firstName)

        // prepare the guess input field
        rootView.findViewById<PinView>(ViewIds.guessInput).setItemCount(round.word.length)
        // The item count set above equals the word length, which the guess watcher uses to detect
        // a complete guess; full opacity undoes any dimming from an earlier round.
        rootView.findViewById<PinView>(ViewIds.guessInput).setAlpha(1.0f)

        val user = userService.currentUser()
        if (user != null) {

            // Drawer branch: shows the pad and redraw button, fills in the answer, and starts
            // uploading.
            if (round.drawer.id == user.id) {

                rootView.findViewById<PinView>(ViewIds.guessInput).isEnabled = false
                // setText fires the guess watcher, which skips submission because it only submits
                // for users who are not the drawer.
                rootView.findViewById<PinView>(ViewIds.guessInput).setText(round.word)

                rootView.findViewById<AspectImageView>(ViewIds.gamePlayImage).visibility = View.GONE
                rootView.findViewById<SignaturePad>(ViewIds.gamePlayDrawingPad).visibility = View.VISIBLE
                rootView.findViewById<Button>(ViewIds.redrawButton).setVisibility(View.VISIBLE)

                // The drawer's input is pinned to the parent's bottom-end corner, with no margin.
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                rootView.findViewById<RelativeLayout>(ViewIds.guessInputContainer).setLayoutParams(params)
                rootView.findViewById<RelativeLayout>(ViewIds.guessInputContainer).requestLayout()

                // Starts the 200 ms upload loop, which runs until showRoundEnd or unbind cancels
                // it.
                scheduleImageUpload()

            } else {

                // Guessers' input is end-aligned, bottom-aligned to the view with that id, and
                // lifted by 72 dp, which UiUtils converts to pixels for this device.
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.game_play_guess_input_container)
                params.bottomMargin = UiUtils.dpToPx(context, 72)

                rootView.findViewById<RelativeLayout>(ViewIds.guessInputContainer).setLayoutParams(params)
                rootView.findViewById<RelativeLayout>(ViewIds.guessInputContainer).requestLayout()

                // Guessers see the image view, which the image listener fills, instead of the pad.
                rootView.findViewById<AspectImageView>(ViewIds.gamePlayImage).visibility = View.VISIBLE
                rootView.findViewById<SignaturePad>(ViewIds.gamePlayDrawingPad).visibility = View.GONE
                rootView.findViewById<Button>(ViewIds.redrawButton).visibility = View.GONE

                rootView.findViewById<PinView>(ViewIds.guessInput).isEnabled = true
                // Clearing fires the watcher, but for any non-empty word the cleared length
                // differs from the word length, so nothing is submitted.
                rootView.findViewById<PinView>(ViewIds.guessInput).setText("")

            }
        }

        // Both roles get the countdown.
        startCountdown()
    }

    /**
     * Called when the current round changes.
     */
    private fun onRoundChanged(round: Round) {

        // Stored before branching so the countdown loop and the guess and start handlers work on
        // this round.
        this.round = round

        // position is shown one-based: position 0 of 5 total rounds displays "1 / 5". The same
        // text is written to the header and the scorecard.
        rootView.findViewById<TextView>(ViewIds.gamePlayRound).text = localiser.getString("dranenex.label.round") + " ${round.position + 1} / ${round.totalRounds}"
        rootView.findViewById<TextView>(ViewIds.scorecardRound).text = localiser.getString("dranenex.label.round") + " ${round.position + 1} / ${round.totalRounds}"

        // Status 0 shows the round end, status 1 the drawing turn.
        if (round.status == 0 || gameOver == true) {

            // gameOver takes precedence over the status, so a status-1 snapshot that arrives after
            // markGameOver still shows the round end. Any status other than 0 or 1 updates only
            // the round labels.
            this.showRoundEnd(round)

        } else if (round.status == 1) {

            this.showTurn(round)
        }
    }

    /**
     * Rebuilds the whole guess list adapter on every new guess instead of updating the existing
     * one.
     */
    private fun addGuess(guess:Answer) {

        // Newest guess first; only the latest six are shown.
        guesses.add(0, guess)

        // The third argument is reverseLayout, so item 0, the newest guess, is drawn at the bottom
        // and older guesses stack above it.
        rootView.findViewById<RecyclerView>(ViewIds.guessesList).layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL, true);

        // Only the six newest guesses are bound, which keeps adapter positions between 0 and 5 for
        // the fade below.
        val elements = Source.fromList(guesses.take(6), 0)
        val builder = Adapter.Builder(fragment)
                .addSource(elements)
                .addPresenter(ItemBinding<Answer>(
                    context, R.layout.dranenex_player_guess_card,
                    0,
                    { holder, payloads ->

                        holder.itemView.findViewById<RelativeLayout>(ViewIds.guessCard).setBackgroundColor(themer.getClearColor())
                        // The first callback applies theme colours to a card; the third fills in
                        // and fades it for a specific guess.
                        holder.itemView.findViewById<TextView>(ViewIds.guessText).setTextColor(themer.darkScrimColor)
                    },
                    { page, holder, element ->
                    },
                    { view, holder, guess ->

                        val position = holder.getAdapterPosition()

                        // A holder that is no longer attached to a position keeps its previous
                        // alpha.
                        if (position != RecyclerView.NO_POSITION) {

                            // Fade older guesses out.
                            var alpha = (6 - position) * (1.0f / 6.0f)
                            // alpha is (6 - position) / 6: position 0 gives 1.0, position 3 gives
                            // 0.5 and position 5 about 0.17. The two outer branches clamp the
                            // result to the range 0 to 1 for positions outside 0 to 5.
                            if (alpha >= 1.0f) {

                                holder.itemView.findViewById<RelativeLayout>(ViewIds.guessCard).alpha = 1.0f
                            }
                            else if (alpha <= 0.0f) {

                                holder.itemView.findViewById<RelativeLayout>(ViewIds.guessCard).alpha = 0.0f

                            } else {

                                holder.itemView.findViewById<RelativeLayout>(ViewIds.guessCard).alpha = alpha
                            }
                        }

                        imageLoader.loadImage(holder.itemView.findViewById<AvatarView>(ViewIds.guessAvatar), guess.user.photoUrl, guess.user.firstName)
                        // A correct guess shows the guesser's name with the localised phrase and
                        // leaves out the guessed text; every other guess shows the name and the
                        // text.
                        if (guess.isCorrect == true) {

                            holder.itemView.findViewById<TextView>(ViewIds.guessText).text = "${guess.user.firstName} ${localiser.getString("dranenex.label.guessed_correctly")}"

                        } else {

                            holder.itemView.findViewById<TextView>(ViewIds.guessText).text = guess.user.firstName + " - " + guess.text
                        }
                    }))

        // Attaches the newly built adapter, replacing any previous one on the list.
        builder.into(rootView.findViewById<RecyclerView>(ViewIds.guessesList))
    }

    /**
     * Appends without any duplicate check, so a repeated add event adds the player again.
     */
    private fun addPlayer(player:UserScore) {

        players.add(player)

        // Redraws only while the scorecard is showing; otherwise the next showRoundEnd picks up
        // the new player.
        if (roundOver == true) {

            showScorecard();
        }
    }

    /**
     * Called from the players' change events; it hands the updated score to players.replacePlayer
     * and then redraws if the scorecard is showing.
     */
    private fun removePlayer(player:UserScore) {

        players.replacePlayer(player)

        if (roundOver == true) {

            showScorecard()
        }
    }

    /**
     * Uploads the current drawing and then reschedules itself through repeatImageUpload, giving
     * one upload roughly every 200 ms. Clearing the old handler first keeps only one loop pending.
     * The loop runs until cancelTimer is called from showRoundEnd or unbind.
     */
    private fun scheduleImageUpload() {

        SafeRunner.runSafely {

            uploadDrawing()
        }

        /**
         * Stop the timer now that we've completed a tick.
         */
        roundTimer?.removeCallbacksAndMessages(null)

        /**
         * Create a new handler, create a new timer scheduled to run in 200 milliseconds.
         */
        roundTimer = Handler(Looper.getMainLooper())
        // The tick is posted to the main looper, so the upload and the view reads it needs run on
        // the UI thread.
        roundTimer?.postDelayed({ repeatImageUpload() },200)
    }

    /**
     * Renders the pad at a fixed 256 x 192 pixels, encodes it as PNG (the quality argument has no
     * effect for this lossless format), and writes it as Base64 text. The image listener decodes
     * with the same DEFAULT flag.
     */
    private fun uploadDrawing() {

        val signatureBitmap = rootView.findViewById<SignaturePad>(ViewIds.gamePlayDrawingPad).getFixedSizeSignatureBitmap(256, 192)

        val baos = ByteArrayOutputStream()
        signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val imageBytes = baos.toByteArray()
        val encodedImage: String = Base64.encodeToString(imageBytes, Base64.DEFAULT)

        // An unchanged pad is not written again, so an idle drawer doesn't rewrite the same value
        // every 200 ms or trigger every client's image listener.
        if(lastImage == encodedImage) {

            return
        }
        lastImage = encodedImage
        // Every client's image listener receives this value, including the drawer's, where the
        // image view stays hidden behind the pad.
        imageRef.setValue(encodedImage)
    }

    /**
     * The delayed tick calls back into scheduleImageUpload, which uploads and then posts the next
     * tick, so the loop lasts until its handler's callbacks are removed.
     */
    private fun repeatImageUpload() {

        scheduleImageUpload()
    }

    /**
     * Serves both as the start and as the rescheduling step of the countdown: tickCountdown calls
     * it again at the end of every tick, so the loop repeats every 200 ms until stopCountdown or
     * unbind removes its callbacks.
     */
    private fun startCountdown() {

        // Shown again on each tick, which undoes stopCountdown once a new turn starts.
        rootView.findViewById<TextView>(ViewIds.gamePlayTimer).visibility = View.VISIBLE

        /**
         * Stop the countdown now that we've completed a tick.
         */
        countdownHandler?.removeCallbacksAndMessages(null)

        /**
         * Create a new handler, create a new timer scheduled to run in 200 milliseconds.
         */
        countdownHandler = Handler(Looper.getMainLooper())
        countdownHandler?.postDelayed({ tickCountdown() },200)
    }

    /**
     * The countdown text updates only when round, timeOffset and timePerTurn are all known.
     * Example: round time 10:00:00.000, local clock 10:00:07.500 and timeOffset 500 give (7500 +
     * 500) / 1000 = 8, so with timePerTurn 60 the text reads "52" plus the seconds label; from 60
     * elapsed seconds onward it shows the ending label.
     */
    private fun tickCountdown() {

        round?.let {

            timeOffset?.let {

                // Integer Long division truncates, so 8.9 elapsed seconds count as 8.
                val effectiveTime = (Date().time - round!!.time.time + timeOffset!!) / 1000

                timePerTurn?.let {

                    if (timePerTurn!! - effectiveTime > 0) {

                        rootView.findViewById<TextView>(ViewIds.gamePlayTimer).text = "${timePerTurn!! - effectiveTime} ${localiser.getString("dranenex.label.seconds")}"

                    } else {

                        rootView.findViewById<TextView>(ViewIds.gamePlayTimer).text = localiser.getString("dranenex.label.ending")
                    }
                }
            }
        }
        // Rescheduled even when a value is still missing, so the loop keeps polling until the
        // snapshots arrive.
        startCountdown()
    }

    private fun onInit() {


    }

    /**
     * Colours the screen from the config. The headline and the guess panel swap the card colours,
     * using cardTextColor as the fill and cardBgColor for their text and lines.
     */
    private fun applyTheme() {

        themer.applyCardGradient(rootView.findViewById<RelativeLayout>(ViewIds.gamePlayRoot))

        themer.styleCard(rootView.findViewById<RelativeLayout>(ViewIds.headlineContainer),
            emptyList(),
            listOf(rootView.findViewById<TextView>(ViewIds.gamePlayStatus)))

        themer.styleCardWithAccentText(rootView.findViewById<AspectRelativeLayout>(ViewIds.drawingArea),
            emptyList(),
            listOf(rootView.findViewById<TextView>(ViewIds.gamePlayRound),
                rootView.findViewById<TextView>(ViewIds.gamePlayTimer)))

        themer.styleCardWithAccentText(rootView.findViewById<CardView>(ViewIds.gamePlayScorecard),
            listOf(rootView.findViewById<TextView>(ViewIds.yourTurnText)),
            listOf(rootView.findViewById<TextView>(ViewIds.scorecardRound)))

        /**
         * Load the background photo for the app.
         */
        Picasso.get()
                .load(dranenexConfig.backgroundImageUrl)
                .into(rootView.findViewById<ImageView>(ViewIds.headerImage))

        // The same image also goes into the full-screen background, which showTurn hides and
        // showScorecard shows.
        Picasso.get()
            .load(dranenexConfig.backgroundImageUrl)
            .into(rootView.findViewById<ImageView>(ViewIds.gamePlayBackground))


        rootView.findViewById<RelativeLayout>(ViewIds.headlineContainer).setBackgroundColor(themer.parseColor(dranenexConfig.cardTextColor))
        rootView.findViewById<TextView>(ViewIds.gamePlayStatus).setTextColor(themer.parseColor(dranenexConfig.cardBgColor))

        rootView.findViewById<RelativeLayout>(ViewIds.guessPanel).setBackgroundColor(themer.parseColor(dranenexConfig.cardTextColor))
        rootView.findViewById<PinView>(ViewIds.guessInput).setLineColor(themer.parseColor(dranenexConfig.cardBgColor))
        rootView.findViewById<PinView>(ViewIds.guessInput).setTextColor(themer.parseColor(dranenexConfig.cardBgColor))
        rootView.findViewById<PinView>(ViewIds.guessInput).setCursorColor(themer.parseColor(dranenexConfig.cardBgColor))

        rootView.findViewById<Button>(ViewIds.redrawButton).setText(localiser.getString("dranenex.label.redraw"))

        // The scorecard uses the card colours the normal way round: cardBgColor fill and
        // cardTextColor text.
        rootView.findViewById<CardView>(ViewIds.gamePlayScorecard).setCardBackgroundColor(themer.parseColor(dranenexConfig.cardBgColor))
        rootView.findViewById<TextView>(ViewIds.scorecardRound).setTextColor(themer.parseColor(dranenexConfig.cardTextColor))
        rootView.findViewById<TextView>(ViewIds.yourTurnText).setTextColor(themer.parseColor(dranenexConfig.cardTextColor))

        // Both buttons use the same three configured button colours.
        themer.styleButtons(listOf(rootView.findViewById<Button>(ViewIds.startButton)),themer.parseColor(dranenexConfig.buttonBgColor),themer.parseColor(dranenexConfig.buttonTextColor),themer.parseColor(dranenexConfig.buttonBorderColor))
        themer.styleButtons(listOf(rootView.findViewById<Button>(ViewIds.redrawButton)),themer.parseColor(dranenexConfig.buttonBgColor),themer.parseColor(dranenexConfig.buttonTextColor),themer.parseColor(dranenexConfig.buttonBorderColor))
    }

    /**
     * Rebuilds the scorecard adapter from the whole players list on every call and brings the
     * background image back.
     */
    private fun showScorecard() {

        rootView.findViewById<RecyclerView>(ViewIds.scorecardList).layoutManager = LinearLayoutManager(
            context);

        // Stays visible until the next showTurn hides it.
        rootView.findViewById<ImageView>(ViewIds.gamePlayBackground).visibility = View.VISIBLE

        val elements = Source.fromList(players, 0)
        val builder = Adapter.Builder(fragment)
                .addSource(elements)
                .addPresenter(ItemBinding<UserScore>(
                    context, R.layout.dranenex_player_score_card,
                    0,
                    { holder, payloads ->

                        themer.styleCardWithAccentText(holder.itemView.findViewById<RelativeLayout>(ViewIds.playerScoreCard), listOf(holder.itemView.findViewById<TextView>(ViewIds.playerName)), listOf(holder.itemView.findViewById<TextView>(ViewIds.playerPoints)))

                        // Set after the themer call, so these configured colours are applied last
                        // to each score card.
                        holder.itemView.findViewById<RelativeLayout>(ViewIds.playerScoreCard).setBackgroundColor(themer.parseColor(dranenexConfig.cardBgColor))
                        holder.itemView.findViewById<TextView>(ViewIds.playerName).setTextColor(themer.parseColor(dranenexConfig.cardTextColor))
                        holder.itemView.findViewById<TextView>(ViewIds.playerPoints).setTextColor(themer.parseColor(dranenexConfig.cardTextColor))
                    },
                    { page, holder, element ->
                    },
                    { view, holder, player ->

                        imageLoader.loadImage(holder.itemView.findViewById<AvatarView>(ViewIds.playerAvatar), player.user.photoUrl, player.user.firstName)
                        // The scorecard shows full names, while the status, guesses and avatars
                        // use first names.
                        holder.itemView.findViewById<TextView>(ViewIds.playerName).text = player.user.fullName
                        holder.itemView.findViewById<TextView>(ViewIds.playerPoints).text = "${player.totalScore} ${localiser.getString("dranenex.label.points")}"
                    }))

        builder.into(rootView.findViewById<RecyclerView>(ViewIds.scorecardList))
    }

    /**
     * Ends a turn or the game: sets roundOver, clears both drawing surfaces, sets the status text,
     * shows the scorecard, stops both loops, sets the start button for the current user and
     * redraws the score list. markGameOver can call it again for a round that is already over.
     */
    private fun showRoundEnd(round: Round) {

        // Set first so player events that come in from here on redraw the scorecard.
        roundOver = true

        // clear drawing.
        rootView.findViewById<SignaturePad>(ViewIds.gamePlayDrawingPad).clear()
        rootView.findViewById<AspectImageView>(ViewIds.gamePlayImage).setImageDrawable(null)

        // Between rounds the status asks players to wait and shows the round's drawer avatar;
        // after the game it shows the game-over text and leaves the avatar as it was.
        if (gameOver == false) {

            // display help text.
            rootView.findViewById<TextView>(ViewIds.gamePlayStatus).text = localiser.getString("dranenex.label.wait_next_round")

            // display avatar.
            imageLoader.loadImage(rootView.findViewById<AvatarView>(ViewIds.turnAvatar), round.drawer.photoUrl, round.drawer.firstName)

        } else {

            // display help text.
            rootView.findViewById<TextView>(ViewIds.gamePlayStatus).text = localiser.getString("dranenex.label.game_over")
        }

        // show scoreboard.
        rootView.findViewById<CardView>(ViewIds.gamePlayScorecard).visibility = View.VISIBLE

        // Removes the pending upload tick, so the cleared pad is not sent again, then stops the
        // countdown and hides its timer.
        cancelTimer()
        stopCountdown()

        val user = userService.currentUser()
        if (user != null) {

            if (gameOver == false) {


                // Only the round's drawer gets an enabled start button and the your-turn text;
                // everyone else sees a dimmed, disabled button naming the drawer they wait for.
                if (round.drawer.id == user.id) {

                    rootView.findViewById<Button>(ViewIds.startButton).isEnabled = true
                    rootView.findViewById<Button>(ViewIds.startButton).setAlpha(1.0f)
                    rootView.findViewById<Button>(ViewIds.startButton).text = localiser.getString("dranenex.label.start")

                    rootView.findViewById<TextView>(ViewIds.yourTurnText).text = localiser.getString("dranenex.label.your_turn")
                    rootView.findViewById<TextView>(ViewIds.yourTurnText).visibility = View.VISIBLE

                } else {

                    rootView.findViewById<Button>(ViewIds.startButton).isEnabled = false
                    rootView.findViewById<Button>(ViewIds.startButton).setAlpha(0.5f)
                    rootView.findViewById<Button>(ViewIds.startButton).text = localiser.getString("dranenex.label.waiting_for") + " ${round.drawer.firstName}"

                    rootView.findViewById<TextView>(ViewIds.yourTurnText).visibility = View.GONE
                }
            } else {

                // After the game the button is disabled and dimmed for every user.
                rootView.findViewById<Button>(ViewIds.startButton).isEnabled = false
                rootView.findViewById<Button>(ViewIds.startButton).setAlpha(0.5f)
                rootView.findViewById<Button>(ViewIds.startButton).text = localiser.getString("dranenex.label.game_over")

                rootView.findViewById<TextView>(ViewIds.yourTurnText).visibility = View.GONE
            }
        }

        // Runs even when currentUser is null, so the score list is always redrawn.
        showScorecard()
    }

    /**
     * Only removes pending callbacks; the handler stays, and the next scheduleImageUpload replaces
     * it.
     */
    private fun cancelTimer() {

        roundTimer?.removeCallbacksAndMessages(null)
    }

    private fun stopCountdown() {

        rootView.findViewById<TextView>(ViewIds.gamePlayTimer).visibility = View.GONE
        countdownHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Attaches six database listeners (time per turn, time offset, clue, players, guesses and
     * image) and three view listeners (start, redraw and guess input). Database callbacks arrive
     * on the main thread, so they can update views directly.
     */
    private fun bindFirebaseListeners() {

        timePerTurnListener = timePerTurnRef.addValueEventListener(object: ValueEventListener {

            override fun onDataChange(snapshot: DataSnapshot) {

                val value = snapshot.value
                if (value != null) {

                    // Firebase returns whole numbers as Long; a value stored with a fractional
                    // part would arrive as Double and this cast would throw.
                    timePerTurn = value as Long
                }
            }

            override fun onCancelled(error: DatabaseError) {
            }
        })

        timeOffsetListener = timeOffsetRef.addValueEventListener(object: ValueEventListener {

            override fun onDataChange(snapshot: DataSnapshot) {

                val value = snapshot.value
                if (value != null) {

                    // Same Long conversion and failure case as timePerTurn; a null snapshot keeps
                    // the previous offset.
                    timeOffset = value as Long
                }
            }

            override fun onCancelled(error: DatabaseError) {
            }
        })

        clueListener = clueRef.addValueEventListener(object: ValueEventListener {

            override fun onDataChange(snapshot: DataSnapshot) {

                if (snapshot.value != null) {

                    // The raw snapshot value is serialised to JSON with Gson, parsed by JsonHelper
                    // and wrapped in a Round; the player and guess listeners use the same
                    // conversion.
                    val round = Round(JsonHelper.parseObject(Gson().toJson(snapshot.value).toString()))
                    onRoundChanged(round)
                }
            }

            override fun onCancelled(error: DatabaseError) {

                // The only reaction to a cancelled clue listener is a toast with the error.
                ToastUtils.showToast(context, "Created ref error " + error)
            }
        })

        /**
         * Bind this listener to the firebase room. Any changes from other users will propagate through here.
         */
        playersListener = playersRef.addChildEventListener(object: ChildEventListener {

            // Firebase calls this once for each existing child when the listener is attached and
            // again for each later addition, so the list fills from both.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildKey: String?) {

                val value = snapshot.value
                if (value != null) {

                    val user = UserScore(JsonHelper.parseObject(Gson().toJson(value).toString()))
                    addPlayer(user)
                }
            }

            // Moves and removals are ignored, so a removed player stays in the players list and on
            // the scorecard.
            override fun onChildMoved(snapshot: DataSnapshot, previousChildKey: String?) {


            }

            override fun onCancelled(error: DatabaseError) {

            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
            }

            // A changed player record goes to removePlayer, which passes it to replacePlayer
            // instead of appending it.
            override fun onChildChanged(snapshot: DataSnapshot, previousChildKey: String?) {

                val value = snapshot.value
                if (value != null) {

                    val user = UserScore(JsonHelper.parseObject(Gson().toJson(value).toString()))
                    removePlayer(user)
                }
            }
        })

        /**
         * Bind this listener to the firebase room. Any changes from other users will propagate through here.
         */
        guessesListener = guessesRef.orderByChild("time").limitToLast(6).addChildEventListener(object: ChildEventListener {

            // The query is ordered by time and limited to the last six, so the first callbacks
            // deliver up to six recent guesses oldest first; addGuess inserts each at index 0,
            // which leaves the newest at the front.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildKey: String?) {

                val value = snapshot.value
                if (value != null) {

                    val guess = Answer(JsonHelper.parseObject(Gson().toJson(value).toString()))
                    addGuess(guess)
                }
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildKey: String?) {
            }

            override fun onCancelled(error: DatabaseError) {
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildKey: String?) {
            }
        })

        // Shows the drawing on every client by decoding each Base64 value the drawer writes.
        imageListener = imageRef.addValueEventListener(object: ValueEventListener {

            override fun onDataChange(snapshot: DataSnapshot) {

                val value = snapshot.value
                if (value != null) {

                    SafeRunner.runSafely {

                        // When the bytes are not a decodable image, BitmapFactory returns null and
                        // the image view is cleared.
                        val decodedString: ByteArray = Base64.decode(value.toString(), Base64.DEFAULT)
                        val bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)

                        rootView.findViewById<AspectImageView>(ViewIds.gamePlayImage).setImageBitmap(bitmap)
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled image listener shows only a generic error toast.
                ToastUtils.showToast(context, "Error")
            }
        })

        rootView.findViewById<Button>(ViewIds.startButton).setOnClickListener {

            onStartRoundClick(it)
        }

        // Clearing the pad makes the next upload tick write the blank drawing, because it differs
        // from lastImage.
        rootView.findViewById<Button>(ViewIds.redrawButton).setOnClickListener {

            onRedrawClick(it)
        }

        // afterTextChanged fires for every change to the input, including the programmatic setText
        // calls in showTurn and in the submit callbacks.
        rootView.findViewById<PinView>(ViewIds.guessInput).addTextChangedListener(object:TextWatcher {

            override fun afterTextChanged(text: Editable?) {

                /**
                 * If the current user is not the drawing user, it's a chance to submit what they typed in.
                 */
                val user = userService.currentUser()
                if (user != null) {

                    round?.let {

                        // The drawer's own text, which is the answer filled in by showTurn, is
                        // never submitted.
                        if (user.id != round!!.drawer.id) {

                            val guessText = text.toString()

                            // Submits only once every box is filled: for a five-letter word, on
                            // the fifth character.
                            if (guessText.length == round!!.word.length) {

                                // Input is disabled and the panel dimmed while the request is
                                // pending, so no second guess is sent before the answer comes
                                // back.
                                rootView.findViewById<PinView>(ViewIds.guessInput).isEnabled = false
                                rootView.findViewById<RelativeLayout>(ViewIds.guessPanel).setAlpha(0.5f)

                                dranenexService.submitGuess(dranenexId, guessText, object: Callback<Game>() {

                                    override fun onError(message:List<String>) {

                                        // On a failed request the input is re-enabled before it is
                                        // cleared; the cleared text is shorter than the word, so
                                        // it doesn't submit again.
                                        rootView.findViewById<PinView>(ViewIds.guessInput).isEnabled = true
                                        rootView.findViewById<RelativeLayout>(ViewIds.guessPanel).setAlpha(1.0f)
                                        ToastUtils.showToast(context, "Failed to submit guess")
                                        rootView.findViewById<PinView>(ViewIds.guessInput).setText("")

                                    }

                                    override fun onSuccess(data: Game) {
                                        // Correctness is decided here, not from the returned Game:
                                        // it compares, ignoring case, against the word of the
                                        // round captured when the guess was typed. A correct guess
                                        // leaves the input disabled for the rest of the turn and
                                        // restores only the panel's opacity.
                                        if(it.word.lowercase() == guessText.lowercase()) {
                                          rootView.findViewById<RelativeLayout>(ViewIds.guessPanel).setAlpha(1.0f)
                                          ToastUtils.showInfoToast(context, localiser.getString("dranenex.label.guess_correct"))
                                        } else {
                                            // A wrong guess re-enables and clears the input so the
                                            // player can try again.
                                            ToastUtils.showErrorToast(context, localiser.getString("dranenex.label.guess_wrong"))
                                            rootView.findViewById<PinView>(ViewIds.guessInput).isEnabled = true
                                            rootView.findViewById<RelativeLayout>(ViewIds.guessPanel).setAlpha(1.0f)
                                            rootView.findViewById<PinView>(ViewIds.guessInput).setText("")
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Lets only the current round's drawer request the start of the round.
     */
    private fun onStartRoundClick(view: View) {

        val user = userService.currentUser()

        if (user != null) {

            round?.let {

                if (user.id == round!!.drawer.id) {

                    // The button is dimmed and disabled while the request is pending.
                    rootView.findViewById<Button>(ViewIds.startButton).isEnabled = false
                    rootView.findViewById<Button>(ViewIds.startButton).setAlpha(0.5f)
                    rootView.findViewById<Button>(ViewIds.startButton).text = localiser.getString("dranenex.label.starting_round")

                    // On success the button stays disabled; the next clue snapshot moves the
                    // screen on through onRoundChanged. On error the button is restored so the
                    // drawer can retry.
                    dranenexService.startClue(dranenexId, round!!.id, object : Callback<Game>() {

                        override fun onError(message:List<String>) {

                            rootView.findViewById<Button>(ViewIds.startButton).isEnabled = true
                            rootView.findViewById<Button>(ViewIds.startButton).setAlpha(1.0f)
                            rootView.findViewById<Button>(ViewIds.startButton).text = localiser.getString("dranenex.label.start")

                            ToastUtils.showInfoToast(context, "Clue start failed")
                        }

                        override fun onSuccess(data: Game) {
                        }
                    })
                } else {

                    // Anyone other than the drawer gets a refusal toast, although showRoundEnd
                    // keeps the button disabled for them.
                    ToastUtils.showToast(context, "You cannot start this round")
                }
            }
        }
    }

    /**
     * Clears only the local pad; the upload loop sends the blank drawing on its next tick.
     */
    private fun onRedrawClick(view: View) {

        rootView.findViewById<SignaturePad>(ViewIds.gamePlayDrawingPad).clear();
    }

    /**
     * Stores the view, the game id and the references before attaching listeners, because the
     * listener and view callbacks read them. creatorRef is accepted but not stored. The avatar
     * loader is created before the listeners, whose callbacks use it.
     */
    fun bind(view: View,
             dranenexId: String,
             creatorRef: DatabaseReference,
             playersRef: DatabaseReference,
             clueRef: DatabaseReference,
             imageRef: DatabaseReference,
             guessesRef: DatabaseReference,
             timePerTurnRef: DatabaseReference,
             timeOffsetRef: DatabaseReference) {

        this.rootView = view
        this.dranenexId = dranenexId
        this.playersRef = playersRef
        this.clueRef = clueRef
        this.imageRef = imageRef
        this.guessesRef = guessesRef
        this.timePerTurnRef = timePerTurnRef
        this.timeOffsetRef = timeOffsetRef

        this.imageLoader = AvatarLoader()
        this.bindFirebaseListeners()
        // The theme is applied after the listeners are attached and uses only values stored above.
        this.applyTheme()
        this.onInit()
    }

    /**
     * Shows or hides only the countdown overlay container; the guard lets the owning screen call
     * these before or after bind.
     */
    fun showCountdown() {

        if (::rootView.isInitialized) {
            rootView.findViewById<RelativeLayout>(ViewIds.countdownContainer).visibility = View.VISIBLE
        }
    }

    /**
     * Sets the flag and then redraws the current round as the game-over state. With no round yet,
     * only the flag is set, and the first clue snapshot then shows the game-over state.
     */
    fun markGameOver() {

        gameOver = true

        round?.let {

            showRoundEnd(round!!)
        }
    }

    fun hideCountdown() {

        if (::rootView.isInitialized) {
            rootView.findViewById<RelativeLayout>(ViewIds.countdownContainer).visibility = View.GONE
        }
    }

    /**
     * Called when the screen's view is destroyed: removes the database listeners and stops both
     * loops. Before bind there is nothing to remove.
     */
    fun unbind() {

        // Each listener is removed only if it was attached, so calling unbind before bind touches
        // none of the references.
        timePerTurnListener?.let { timePerTurnRef.removeEventListener(it) }
        timeOffsetListener?.let { timeOffsetRef.removeEventListener(it) }
        clueListener?.let { clueRef.removeEventListener(it) }
        playersListener?.let { playersRef.removeEventListener(it) }
        guessesListener?.let { guessesRef.removeEventListener(it) }
        imageListener?.let { imageRef.removeEventListener(it) }
        // Stops the upload loop; its handler is only read, so this works before bind too.
        cancelTimer()
        // Clears the countdown callbacks directly instead of calling stopCountdown, which would
        // read rootView and so fail if unbind runs before bind.
        countdownHandler?.removeCallbacksAndMessages(null)
    }
}
