/*
 * Shows a list of courses as grid cards and gives each card one of four looks: enrolled, free,
 * discounted or full price. A course counts as enrolled when the adapter was built with
 * isMyCourses, when the course is marked purchased, or when its id is in the session's unlocked
 * courses. On enrolled cards, both the action button and a tap on the card open SubjectsActivity.
 * On other cards, the action button opens CourseDetailActivity and a tap on the card calls the
 * caller's onClick. The details button always goes through openCourseDetail, which packs the
 * course fields into intent extras.
 */
package com.example.udaanlms

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.udaanlms.models.Course

/**
 * When isMyCourses is true, every card is drawn as enrolled, whatever the purchase flags or
 * session data say.
 */
class CourseGridAdapter(
    private val courses: List<Course>,
    private val isMyCourses: Boolean = false,
    private val onClick: (Course) -> Unit
) : RecyclerView.Adapter<CourseGridAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgThumbnail: ImageView = view.findViewById(R.id.imgCourseThumbnail)
        val tvTitle: TextView = view.findViewById(R.id.tvCourseTitle)
        val tvDesc: TextView = view.findViewById(R.id.tvCourseDesc)
        val tvPrice: TextView = view.findViewById(R.id.tvPrice)
        val tvMrp: TextView = view.findViewById(R.id.tvMrp)
        val tvDiscount: TextView = view.findViewById(R.id.tvDiscount)
        val btnViewDetails: Button = view.findViewById(R.id.btnViewDetails)
        val btnBuyNow: Button = view.findViewById(R.id.btnBuyNow)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_course_grid, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val course = courses[position]
        val context = holder.itemView.context
        // A new SessionManager is made for each bind, so the unlocked check reads the session as
        // it stands when the card is bound.
        val session = SessionManager(context)

        Glide.with(context).load(course.thumbnail).placeholder(android.R.drawable.ic_menu_gallery).into(holder.imgThumbnail)
        holder.tvTitle.text = course.title
        
        val descText = course.getDisplayDescription()
        // An empty description hides the view, so the card leaves no blank line.
        if (descText.isNotEmpty()) {
            holder.tvDesc.text = descText
            holder.tvDesc.visibility = View.VISIBLE
        } else {
            holder.tvDesc.visibility = View.GONE
        }

        val priceVal = course.getPriceValue()
        val mrpVal = course.getMrpValue()
        val discountVal = course.getDiscountValue()

        val isEnrolled = isMyCourses || course.isPurchased || session.getUnlockedCourses().contains(course.id)

        // "View Details" always opens CourseDetailActivity
        holder.btnViewDetails.setOnClickListener {
            openCourseDetail(context, course, descText, priceVal, mrpVal, discountVal)
        }

        // Holders are recycled, so each of the four branches sets the text, the colour and the
        // visibility of both tvMrp and tvDiscount; none of them relies on what a previous course
        // left behind.
        if (isEnrolled) {
            holder.tvPrice.text = "ENROLLED 🎉"
            holder.tvPrice.setTextColor(Color.parseColor("#10B981"))
            holder.tvMrp.visibility = View.GONE
            holder.tvDiscount.text = "UNLOCKED"
            holder.tvDiscount.visibility = View.VISIBLE

            holder.btnBuyNow.text = "📖 Start"
            holder.btnBuyNow.setBackgroundColor(Color.parseColor("#10B981"))
            
            // Button and row click directly opens Subjects
            val openSubjectsListener = View.OnClickListener {
                val intent = Intent(context, SubjectsActivity::class.java)
                intent.putExtra("COURSE_ID", course.id)
                intent.putExtra("COURSE_TITLE", course.title)
                context.startActivity(intent)
            }
            holder.btnBuyNow.setOnClickListener(openSubjectsListener)
            holder.itemView.setOnClickListener(openSubjectsListener)

        } else {
            // Any price at or below zero counts as free, negative values included.
            if (priceVal <= 0) {
                holder.tvPrice.text = "FREE 🎉"
                holder.tvPrice.setTextColor(Color.parseColor("#059669"))
                holder.tvMrp.visibility = View.GONE
                holder.tvDiscount.text = "FREE"
                holder.tvDiscount.visibility = View.VISIBLE
                holder.btnBuyNow.text = "Enroll FREE"
                holder.btnBuyNow.setBackgroundColor(Color.parseColor("#059669"))
            } else if (mrpVal > priceVal) {
                // This case applies only when the MRP is above the price. Formatted strings from
                // the course are used first; otherwise the value is truncated to a whole rupee, so
                // 499.9 shows as ₹499.
                holder.tvMrp.text = course.mrp_formatted ?: "₹${mrpVal.toInt()}"
                holder.tvMrp.paintFlags = holder.tvMrp.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.tvMrp.visibility = View.VISIBLE
                holder.tvPrice.text = course.price_formatted ?: "₹${priceVal.toInt()}"
                holder.tvPrice.setTextColor(Color.parseColor("#0D6EFD"))
                // A discount from the course is used when it is positive; otherwise it is worked
                // out from the prices. For example, MRP 1000 and price 750 give (250 / 1000 * 100)
                // = 25, shown as "25% OFF". The division is done in Double and only the result is
                // truncated, so 33.3 becomes 33. Here mrpVal is above a positive priceVal, so it
                // is never zero.
                val displayDiscount = if (discountVal > 0) discountVal else ((mrpVal - priceVal) / mrpVal * 100).toInt()
                holder.tvDiscount.text = "$displayDiscount% OFF"
                holder.tvDiscount.visibility = View.VISIBLE
                holder.btnBuyNow.text = "Buy Now"
                holder.btnBuyNow.setBackgroundColor(Color.parseColor("#0D6EFD"))
            } else {
                // When the price equals or exceeds the MRP, only the price is shown, with no
                // struck-through MRP and no badge.
                holder.tvMrp.visibility = View.GONE
                holder.tvPrice.text = course.price_formatted ?: "₹${priceVal.toInt()}"
                holder.tvPrice.setTextColor(Color.parseColor("#0D6EFD"))
                holder.tvDiscount.visibility = View.GONE
                holder.btnBuyNow.text = "Buy Now"
                holder.btnBuyNow.setBackgroundColor(Color.parseColor("#0D6EFD"))
            }

            // Buy Now button opens CourseDetailActivity
            holder.btnBuyNow.setOnClickListener {
                openCourseDetail(context, course, descText, priceVal, mrpVal, discountVal)
            }
            // Row click uses the custom callback for non-enrolled courses
            holder.itemView.setOnClickListener { onClick(course) }
        }
    }

    /**
     * Takes the values that onBindViewHolder has already worked out, so the detail screen gets the
     * same description, price, MRP and discount as the card. A missing validity is sent as "N/A".
     */
    private fun openCourseDetail(
        context: Context,
        course: Course,
        descText: String,
        priceVal: Double,
        mrpVal: Double,
        discountVal: Int
    ) {
        val intent = Intent(context, CourseDetailActivity::class.java)
        intent.putExtra("COURSE_ID", course.id)
        intent.putExtra("COURSE_TITLE", course.title)
        intent.putExtra("COURSE_DESC", descText)
        intent.putExtra("COURSE_PRICE", priceVal)
        intent.putExtra("COURSE_MRP", mrpVal)
        intent.putExtra("COURSE_DISCOUNT", discountVal)
        intent.putExtra("COURSE_SAVINGS_TEXT", course.savings_text)
        intent.putExtra("COURSE_VALIDITY", course.validity ?: "N/A")
        intent.putExtra("COURSE_FEATURES", course.getFeaturesRawString())
        intent.putExtra("COURSE_IMAGE", course.thumbnail)
        intent.putExtra("COURSE_VIDEO", course.getIntroVideoUrl())
        context.startActivity(intent)
    }

    override fun getItemCount() = courses.size
}
