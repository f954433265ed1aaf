/*
 * Declares a comment controller that inherits onRequestAction unchanged from BaseController.
 */
package com.valtavia.materials.controller

class CommentController : BaseController()
