/*
 * Shows each Banner as an image row in a RecyclerView, loading its image_url through Glide behind
 * a gallery placeholder. The adapter reads the list it is given and never changes it.
 */
package com.example.udaanlms

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.udaanlms.models.Banner

class BannerAdapter(private val banners: List<Banner>) : RecyclerView.Adapter<BannerAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgBanner: ImageView = view.findViewById(R.id.imgBanner)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val banner = banners[position]
        // The banner title serves as the image's accessibility text.
        holder.imgBanner.contentDescription = banner.title
        // Glide binds the request to the ImageView, so when a holder is recycled its earlier
        // banner's load gives way to the new one.
        Glide.with(holder.itemView.context)
            .load(banner.image_url)
            .placeholder(android.R.drawable.ic_menu_gallery)
            .into(holder.imgBanner)
    }

    override fun getItemCount() = banners.size
}
