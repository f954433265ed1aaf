/*
 * Gson type token that keeps the full List<MessageResp> element type for deserialization.
 */
package com.valtavia.materials.ui.act.user

import com.google.gson.reflect.TypeToken
import com.valtavia.materials.http.resp.MessageResp

class MessageListTypeToken : TypeToken<List<MessageResp>>()
