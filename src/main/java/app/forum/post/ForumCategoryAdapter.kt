/*
 * Feeds forum categories into a RecyclerView through BaseFilterAdapter, which supplies the
 * visible, filtered list. Each row shows the category name and its image, or the cached
 * organisation's icon when the category has none. Tapping a row opens ForumPostsModalActivity with
 * the level, feature id and the bound category. The init block resolves the inflater, theme helper
 * and cached organisation once per adapter.
 */
package app.forum.post

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.config.OrganisationLevel
import app.feature.OrganisationRepository
import app.feed.BaseFilterAdapter
import app.feed.EndlessScrollListener
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import util.StringUtils
import com.squareup.picasso.Picasso
import image.loader.ImageLoadTarget
import io.aida.plato.activities.forum.ForumPostsModalActivity
import io.aida.plato.models.Category
import io.aida.plato.models.CategoryList5 as CategoryList
import io.aida.plato.models.Network
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.ArrayList
import java.util.Arrays

class ForumCategoryAdapter(
	private val context: Context,
	categories: CategoryList,
	level: OrganisationLevel,
	listener: EndlessScrollListener,
	layout: View,
	private val featureId: String,
) : BaseFilterAdapter<Category, ForumCategoryAdapter.CategoryViewHolder>(context, level, categories, listener, layout) {
	/**
	 * These four fields are assigned in the init block at the end of the class.
	 */
	private val inflater: LayoutInflater
	private val settings: Network
	private val level: OrganisationLevel
	private val viewBinder: ThemeHelper

	override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
		// Position indexes the filtered visibleItems, not the full category list.
		val category = visibleItems[position]
		holder.nameView.text = category.name
		// The holder keeps the bound category so its click listener opens the one currently shown,
		// even after the holder is recycled.
		holder.category = category
		holder.nameView.text = category.name
		// With no image URL, the organisation's store icon is loaded instead. The last
		// ImageLoadTarget argument is false for category images and true for this fallback.
		if (StringUtils.isPresent(category.imageUrl)) {
			Picasso.get().load(category.imageUrl)
				.into(ImageLoadTarget(context, holder.logoView, false))
		} else {
			Picasso.get().load(settings.storeConfig.iconUrl)
				.into(ImageLoadTarget(context, holder.logoView, true))
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
		val view = inflater.inflate(R.layout.forum_category_item, parent, false)
		return CategoryViewHolder(view)
	}

	inner class CategoryViewHolder(itemView: View) : BaseViewHolder(itemView) {
		val nameView: TextView
		private val cardView: View
		val logoView: ImageView
		var category: Category? = null

		init {
			// Built once per holder; it reads category and the adapter's level and featureId only
			// when clicked.
			itemView.setOnClickListener { v ->
				val intent = Intent(context, ForumPostsModalActivity::class.java)
				val b = IntentExtrasBuilder(intent)
					.putLevel(this@ForumCategoryAdapter.level)
					.putString("feature_id", this@ForumCategoryAdapter.featureId)
				// The category is passed as its toString() text under the "category" key.
				b.putString("category", category!!.toString()).applyExtras()
				context.startActivity(intent)
			}
			nameView = itemView.findViewById(R.id.name)
			cardView = itemView.findViewById(R.id.card)
			logoView = itemView.findViewById(R.id.logo_image)
			// Styling runs once, when the holder is created, not on every bind.
			setupView()
		}

		fun setupView() {
			// Only the name view gets accent text; the second list is empty.
			viewBinder.styleCardWithAccentText(cardView, Arrays.asList(nameView), ArrayList())
		}
	}

	init {
		this.inflater = LayoutInflater.from(context)
		this.level = level
		this.viewBinder = ThemeHelper(context, this.level)
		// The organisation is read from cache once; its storeConfig gives the fallback icon in
		// onBindViewHolder.
		settings = OrganisationRepository(context, this.level).getCachedOrganisation()
	}
}
