package ui.adapters2

import app.carousel.BaseContentViewHolder
import app.binding.ArticleCardContentBinding

/***
 * Holder for viewing a piece of content
 *
 * @param container the container view
 */
class ContentItemViewHolder(
    private val container: ArticleCardContentBinding,
    listener: YouAdapter.HomeItemListener
) : BaseContentViewHolder(container, listener)
