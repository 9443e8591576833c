package com.evvolia.app

import com.evvolia.app.model.Playlist
import com.google.gson.reflect.TypeToken

/** Gson 反序列化本地歌单列表时使用的类型。 */
class LocalPlaylistsTypeToken : TypeToken<List<Playlist>>()
