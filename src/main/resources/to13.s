# to13.s
map map13.map -1 -1
