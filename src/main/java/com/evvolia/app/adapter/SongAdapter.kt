/*
 * Lists songs in a RecyclerView, each row showing cover art, name, "artist - album" and a tinted
 * favorite button. The adapter edits the mutable list it was constructed with, and each editing
 * method sends the matching RecyclerView notification so the affected rows rebind. Rows pass taps
 * to onItemClick and favorite taps to onFavoriteClick, together with the position the row had when
 * it was bound.
 */
package com.evvolia.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import com.evvolia.app.R
import com.evvolia.app.model.Song

class SongAdapter(
    private val songs: MutableList<Song>,
    private val onItemClick: (Song) -> Unit,
    private val onFavoriteClick: (Song, Int) -> Unit
) : RecyclerView.Adapter<SongAdapter.SongViewHolder>() {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_song, parent, false)
        return SongViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
        val song = songs[position]
        holder.bind(song, position)
    }
    
    override fun getItemCount(): Int = songs.size
    
    fun addSong(song: Song) {
        songs.add(song)
        // After the add, the new song is last, so its index is size - 1; with 3 songs it lands at
        // 3.
        notifyItemInserted(songs.size - 1)
    }
    
    fun updateSongs(newSongs: List<Song>) {
        songs.clear()
        songs.addAll(newSongs)
        notifyDataSetChanged()
    }
    
    fun clearSongs() {
        songs.clear()
        notifyDataSetChanged()
    }
    
    fun updateSong(position: Int, song: Song) {
        songs[position] = song
        notifyItemChanged(position)
    }
    
    fun removeSong(position: Int) {
        songs.removeAt(position)
        notifyItemRemoved(position)
        // Later rows shift up by one, and their favorite listeners still hold the old positions
        // until they are rebound. For example, removing index 1 of 5 moves the song at 2 to 1.
        notifyItemRangeChanged(position, songs.size)
    }
    
    inner class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val songCover: ImageView = itemView.findViewById(R.id.songCover)
        val songName: TextView = itemView.findViewById(R.id.songName)
        val songArtist: TextView = itemView.findViewById(R.id.songArtist)
        val playIcon: ImageView = itemView.findViewById(R.id.playIcon)
        val favoriteButton: ImageButton = itemView.findViewById(R.id.favoriteButton)
        
        fun bind(song: Song, position: Int) {
            songName.text = song.name
            songArtist.text = "${song.artist} - ${song.album}"
            
            // With an empty cover, Coil is skipped and the gallery icon is set directly, so a
            // recycled view does not keep an earlier cover.
            if (song.cover.isNotEmpty()) {
                val imageLoader = Coil.imageLoader(songCover.context)
                val request = ImageRequest.Builder(songCover.context)
                    .data(song.cover)
                    .target(songCover)
                    .apply {
                        placeholder(android.R.drawable.ic_menu_gallery)
                        error(android.R.drawable.ic_menu_gallery)
                    }
                    .build()
                // Loads asynchronously, showing the placeholder until the image arrives and the
                // same icon if loading fails.
                imageLoader.enqueue(request)
            } else {
                songCover.setImageResource(android.R.drawable.ic_menu_gallery)
            }
            
            // The tint follows isFavorite, so replacing the song through updateSong refreshes it.
            favoriteButton.setColorFilter(
                if (song.isFavorite) itemView.context.getColor(R.color.primary)
                else itemView.context.getColor(R.color.text_secondary)
            )
            
            itemView.setOnClickListener {
                onItemClick(song)
            }
            
            // The position is captured at bind time, not read at click time, so it stays correct
            // only while list changes are followed by notifications that rebind the shifted rows.
            favoriteButton.setOnClickListener {
                onFavoriteClick(song, position)
            }
        }
    }
}
