# rain.s
weather 1 3 2
status 1 雨中的田野
