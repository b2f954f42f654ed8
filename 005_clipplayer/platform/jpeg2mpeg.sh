#!/bin/sh
# The MPEG encoder of the clip export: JPEG frames one after the other on standard input, at the
# frame rate $1 (frames per second, e.g. 2 or 1/5), into the MPEG-1 file $2, by Debian's ffmpeg
# (25 frames per second, each frame repeated as long as it lasts).
exec ffmpeg -v error -y -f image2pipe -c:v mjpeg -framerate "$1" -i - \
	-vf "scale=trunc(iw/2)*2:trunc(ih/2)*2" -c:v mpeg1video -r 25 -pix_fmt yuv420p -f mpeg "$2"
