/*
 * Shows lyric lines in a RecyclerView and highlights one of them as the current line. A caller
 * loads lines with setLyricLines, then moves the highlight with setCurrentLineIndex as playback
 * advances. onBindViewHolder compares each row's position with the stored index to choose between
 * larger primary-colored text and smaller secondary text.
 */
package com.evvolia.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvolia.app.R
import com.evvolia.app.util.LyricLine

class LyricAdapter : RecyclerView.Adapter<LyricAdapter.LyricViewHolder>() {
    
    private val lyricLines = mutableListOf<LyricLine>()
    /**
     * -1 means no line is highlighted, and any negative value is skipped by the notify guards in
     * setCurrentLineIndex.
     */
    private var currentLineIndex = -1
    
    fun setLyricLines(lines: List<LyricLine>) {
        lyricLines.clear()
        lyricLines.addAll(lines)
        // Reset so an index from the previous lyrics does not highlight a row in the new ones.
        currentLineIndex = -1
        notifyDataSetChanged()
    }
    
    /**
     * Rebinds only the old and new highlighted rows rather than the whole list; for example,
     * moving from 3 to 4 refreshes rows 3 and 4.
     */
    fun setCurrentLineIndex(index: Int) {
        val oldIndex = currentLineIndex
        currentLineIndex = index
        if (oldIndex >= 0) {
            notifyItemChanged(oldIndex)
        }
        if (currentLineIndex >= 0) {
            notifyItemChanged(currentLineIndex)
        }
    }
    
    fun getCurrentLineIndex(): Int = currentLineIndex
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LyricViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_lyric, parent, false)
        return LyricViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: LyricViewHolder, position: Int) {
        val line = lyricLines[position]
        holder.lyricText.text = line.text
        
        // Both branches set color and size because a recycled holder keeps the styling of whatever
        // row it showed before.
        if (position == currentLineIndex) {
            holder.lyricText.setTextColor(holder.itemView.context.getColor(R.color.primary))
            holder.lyricText.textSize = 20f
        } else {
            holder.lyricText.setTextColor(holder.itemView.context.getColor(R.color.text_secondary))
            holder.lyricText.textSize = 16f
        }
    }
    
    override fun getItemCount(): Int = lyricLines.size
    
    inner class LyricViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lyricText: TextView = itemView.findViewById(R.id.lyricText)
    }
}
